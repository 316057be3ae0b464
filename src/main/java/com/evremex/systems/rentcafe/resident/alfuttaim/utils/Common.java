package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.LoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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


    private static final Pattern IMAGE_SOURCE = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);

    /**
     * The addresses of the HTML's images, in their order.
     */
    public static ArrayList<String> getImageSourcesFromHtmlString(String html) {
        ArrayList<String> sources = new ArrayList<>();
        Matcher matcher = IMAGE_SOURCE.matcher(html);
        while (matcher.find()) {
            sources.add(matcher.group(1));
        }
        return sources;
    }

    /**
     * Whether the link points at one of the app's own domains.
     */
    public static boolean doesLinkContainRcDomain(String url) {
        return url != null && (url.contains("rentcafe.com") || url.contains("securecafe.com") || url.contains("rcqatol.com"));
    }

    /**
     * True when the signed-in profile asks for a warning before a link outside the app's domains
     * opens.
     */
    public static boolean showThirdPartyLinkWarning(Activity activity, String url) {
        ResidentProfile profile = getResidentProfile(activity);
        return profile != null && profile.isThirdPartyLinkWarningEnabled() && !doesLinkContainRcDomain(url);
    }

    public static AlertDialog createWarningDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    // One progress dialog at a time, so hiding needs no reference from the caller.
    private static Dialog sProgressDialog;

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog(activity);
        sProgressDialog = new Dialog(activity);
        sProgressDialog.setContentView(new ProgressBar(activity));
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    public static void hideProgressDialog(Activity activity) {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    public static void setCustomTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static boolean IS_QA = false;

    public enum AnalyticsContentType {
        Property
    }

    public static void logAnalyticContentView(Activity activity, String screenName, String contentType) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(activity).logEvent("content_view", params);
    }

    /**
     * The server ended the session: back to sign-in on a new task.
     */
    public static void timeoutLogout(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable retry) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.err_msg_general)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> retry.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

}
