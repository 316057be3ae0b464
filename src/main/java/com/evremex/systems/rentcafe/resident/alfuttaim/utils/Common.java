package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

    /**
     * Which desk a new request goes to.
     */
    public enum RequestType {
        Maintenance,
        LeasingOffice
    }

    /**
     * The day/night choice the resident made in the drawer, kept across starts. Day until then.
     */
    public static boolean isNightMode(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_key_display), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.pref_key_night_mode), false);
    }

    /**
     * Stores the other mode and applies it to the app; the caller recreates its activity.
     */
    public static void toggleDayNightMode(Context context) {
        boolean night = !isNightMode(context);
        context.getSharedPreferences(context.getString(R.string.pref_key_display), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.pref_key_night_mode), night).apply();
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // QA builds show the white-label ids and the Live/QA toggle on the username screen.
    public static boolean IS_QA = false;
    // Set by a sign-in, so the username screen stops opening the biometric prompt by itself.
    public static boolean HIDE_BIOMETRIC_ON_LOGIN = false;

    // The server ends a session left idle this long.
    private static final long INACTIVITY_TIMEOUT_MS = 20 * 60 * 1000;
    // Written by the requests' background threads too (see restartInactivityTimer).
    private static volatile long sLastActivityTime;
    private static ArrayList<ResidentProfile> sResidentProfiles = new ArrayList<>();
    private static int sWhiteLabelCompany;
    private static int sWhiteLabelProperty;
    private static int sWhiteLabelPortfolio;

    public enum AnalyticsEvent {
        SignInFailure,
        SignInUsernamePassword
    }

    public enum AnalyticsContentType {
        SignIn,
        Property,
        Settings
    }

    public enum LogInType {
        EmailPassword
    }

    /**
     * What a screen that offers biometric sign-in does with the prompt's outcome.
     */
    public interface BiometricAuthenticationCallback {
        void onAuthenticationError();

        // type names the biometric, for the disabled message.
        void onAuthenticationError(String type);

        void onAuthenticationSucceeded();
    }

    /**
     * Every profile the sign-in returned, inactive ones included.
     */
    public static ArrayList<ResidentProfile> getResidentProfiles() {
        return sResidentProfiles;
    }

    /**
     * Called by a sign-in, which also starts the session's idle time.
     */
    public static void setResidentProfiles(ArrayList<ResidentProfile> profiles) {
        sResidentProfiles = profiles;
        sLastActivityTime = SystemClock.elapsedRealtime();
    }

    public static int getWhiteLabelCompany() {
        return sWhiteLabelCompany;
    }

    public static void setWhiteLabelCompany(int id) {
        sWhiteLabelCompany = id;
    }

    public static int getWhiteLabelProperty() {
        return sWhiteLabelProperty;
    }

    public static void setWhiteLabelProperty(int id) {
        sWhiteLabelProperty = id;
    }

    public static int getWhiteLabelPortfolio() {
        return sWhiteLabelPortfolio;
    }

    public static void setWhiteLabelPortfolio(int id) {
        sWhiteLabelPortfolio = id;
    }

    /**
     * Fingerprint hardware with at least one enrolled finger.
     */
    @SuppressWarnings("deprecation")
    public static boolean isBiometricSupported(Context context) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * Ends the session: its credentials and profiles, and what the widget signs in with.
     */
    public static void clearPreferences(Activity activity) {
        setCredentials("", "");
        // The chosen profile stays in memory: a screen still finishing after a timeout logout
        // (ProfileFragment.onResume) reads it, and the next sign-in replaces it.
        sResidentProfiles = new ArrayList<>();
        sLastActivityTime = 0;
        if (activity != null) {
            activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                    .putString(activity.getString(R.string.pref_key_pmuserexresxrefid), "")
                    .remove(activity.getString(R.string.pref_key_username_widget))
                    .remove(activity.getString(R.string.pref_key_password_widget))
                    .remove(activity.getString(R.string.pref_key_pmuserexresxrefid_widget))
                    .commit();
            // Run with the Activity, the widget's update reads them again and shows the login prompt.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(activity);
            new WidgetProvider().onUpdate(activity, widgetManager, widgetManager.getAppWidgetIds(new ComponentName(activity, WidgetProvider.class)));
        }
    }

    /**
     * The server ended the session: back to the sign-in screen on a new task, so Back cannot
     * return to the resident's screens.
     */
    public static void timeoutLogout(Activity activity) {
        if (activity == null) {
            return;
        }
        clearPreferences(activity);
        showErrorMessage(activity, activity.getString(R.string.session_expired));
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A request to the server keeps the session alive there, so the idle time starts again.
     */
    public static void restartInactivityTimer() {
        sLastActivityTime = SystemClock.elapsedRealtime();
    }

    /**
     * Screens call this when they resume: after longer idle than the server keeps a session, the
     * resident is signed out; otherwise the idle time starts again.
     */
    public static void checkUserInactivity(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (sLastActivityTime > 0 && now - sLastActivityTime > INACTIVITY_TIMEOUT_MS) {
            timeoutLogout(activity);
            return;
        }
        sLastActivityTime = now;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * A message with an OK button; an empty or null title shows none.
     */
    public static void createInformationDialog(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether to send the request again after the server's certificate was refused; the
     * caller shows it.
     */
    public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable retry) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.certificate_error_title)
                .setMessage(R.string.certificate_error_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.retry, (dialog, which) -> retry.run())
                .create();
    }

    public static void logAnalyticContentView(Activity activity, String screenName, String contentType) {
        Bundle params = new Bundle();
        params.putString("item_id", screenName);
        params.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(activity).logEvent("select_content", params);
    }

    public static void logAnalyticCustom(Activity activity, String eventName) {
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, new Bundle());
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

    // Shown by showProgressDialog until hideProgressDialog; one at a time.
    private static AlertDialog sProgressDialog;

    public static void createWarningDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                                           DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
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
     * Shows the title as the action bar's own view, in place of the bar's title, which would
     * otherwise show beside it and leave it too little room.
     */
    public static void setCustomTitle(Activity activity, String title) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null)
            return;
        // The bar's themed context gives the title the bar's text colour, readable on its background.
        TextView lblTitle = new TextView(actionBar.getThemedContext());
        lblTitle.setText(title);
        actionBar.setCustomView(lblTitle);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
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
        // The same domains the announcements screen treats as the app's own for its images.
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

}
