package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.content.Context;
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

}
