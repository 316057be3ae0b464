package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;

/**
 * Helpers and session state shared by the screens and the web services.
 */
public class Common {

    private static final String TAG = "RentCafeResident";

    /**
     * Why a request failed when no server message explains it.
     */
    public enum WebServiceErrorCode {
        NONE,
        CERTIFICATE_ERROR,
        TIMEOUT_ERROR
    }

    // The session is kept in memory only, so a new process signs in again.
    private static String sUsername = "";
    private static String sPassword = "";
    private static ResidentProfile sResidentProfile;

    public static void setCredentials(String username, String password) {
        sUsername = username;
        sPassword = password;
    }

    public static String getUsername() {
        return sUsername;
    }

    public static String getPassword() {
        return sPassword;
    }

    /**
     * The profile chosen at sign-in, or null before one is chosen. The session is process-wide,
     * so the context only keeps the callers' signature.
     */
    public static ResidentProfile getResidentProfile(Context context) {
        return sResidentProfile;
    }

    public static void setResidentProfile(ResidentProfile profile) {
        sResidentProfile = profile;
    }

    // The two-argument fromHtml came with API 24; older devices take the one-argument form.
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "Caught exception", t);
    }

    /**
     * Implemented by screens that handle back themselves; true means it was handled.
     */
    public interface OnBackClickListener {
        boolean onBackClicked();
    }

    public enum ProfilePMEmailDigest {
        None,
        Daily,
        Weekly
    }

    public enum ProfileUBStatementType {
        Unknown,
        Paper,
        Electronic
    }

    public enum ProfileUBRefundType {
        Unknown,
        Check,
        DirectDeposit
    }

    public enum WebViewType {
        General,
        WebChat
    }

    /**
     * The currency of the signed-in profile's amounts.
     */
    public static String getCurrencyCode(Activity activity) {
        return getResidentProfile(activity).getCurrencyCode();
    }

    public static boolean IS_QA = false;

    public enum AnalyticsContentType {
        SignIn,
        Settings,
        Property
    }

    // Shown by showProgressDialog until hideProgressDialog; one at a time.
    private static AlertDialog sProgressDialog;
    // When the app last came to a screen, for checkUserInactivity; 0 before the first.
    private static long sLastActiveTime = 0;
    private static final long INACTIVITY_TIMEOUT_MS = 30 * 60 * 1000;

    public static void createInformationDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void createWarningDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                                           DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * A dialog saying the server's certificate was refused; its retry button runs the retry.
     */
    public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable retry) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.err_msg_certificate)
                .setPositiveButton(R.string.retry, (dialog, which) -> retry.run())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog(activity);
        sProgressDialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .show();
    }

    public static void hideProgressDialog(Activity activity) {
        if (sProgressDialog != null)
            sProgressDialog.dismiss();
        sProgressDialog = null;
    }

    /**
     * Shows the title as the action bar's own view, so screens that hide the bar's title still
     * show it.
     */
    public static void setCustomTitle(Activity activity, String title) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null)
            return;
        TextView lblTitle = new TextView(activity);
        lblTitle.setText(title);
        actionBar.setCustomView(lblTitle);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void logAnalyticContentView(Activity activity, String screenName, String contentType) {
        Bundle params = new Bundle();
        params.putString("item_name", screenName);
        params.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(activity).logEvent("view_item", params);
    }

    /**
     * Ends the session and returns to the sign-in screen (the launcher activity) on a new task.
     */
    public static void timeoutLogout(Activity activity) {
        setCredentials("", "");
        setResidentProfile(null);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Logs out when the app comes back after too long without use.
     */
    public static void checkUserInactivity(Activity activity) {
        long now = System.currentTimeMillis();
        if (sLastActiveTime > 0 && now - sLastActiveTime > INACTIVITY_TIMEOUT_MS) {
            sLastActiveTime = 0;
            timeoutLogout(activity);
            return;
        }
        sLastActiveTime = now;
    }

}
