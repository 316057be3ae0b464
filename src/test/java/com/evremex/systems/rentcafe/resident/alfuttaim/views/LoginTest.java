/*
 * Walks a resident through LoginActivity's sign-in screens against a ResidentServer whose
 * residents each cover one case: a single active profile, several profiles, a Y1 account, an ended
 * session, only inactive profiles, and no profile. The helpers next, login and signIn fill the
 * username and password fields, press the buttons, and wait for the next started activity.
 * shownMessage waits for the latest dialog and resets the dialog shadow so that each message is
 * read once. Common holds static state that sign-in and the QA bar change, so setUp clears
 * preferences and tearDown restores the flags and white-label ids.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.AutoPayNewStyleFixedMonthlyChargesGetWs;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileGetWs;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import residentserver.ResidentServer;

/**
 * The sign-in screens as a resident uses them, against the server stand-in on data written here.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Residents: ann has one active and one inactive profile, bob has two active, yuri is a Y1
     * account with a login page and token, tim's session has ended, cy has only an inactive
     * profile, and dee has none.
     */
    private static final String DATA = "<data>"
            + "<resident username='ann' password='pw'><profile id='11' property='Palm Court'/>"
            + "<profile id='12' property='Old Lofts' inactive='true'/></resident>"
            + "<resident username='bob' password='pw'><profile id='21' property='Palm Court'/>"
            + "<profile id='22' property='Marina Towers'/></resident>"
            + "<resident username='yuri' password='pw' y1='true' y1LoginUrl='https://y1.example.com/in' accessToken='tok'>"
            + "<profile id='51' property='Palm Court'/></resident>"
            + "<resident username='tim' password='pw' sessionEnded='true'><profile id='41' property='Palm Court'/></resident>"
            + "<resident username='cy' password='pw'><profile id='31' property='Old Lofts' inactive='true'/></resident>"
            + "<resident username='dee' password='pw'/>"
            + "</data>";

    private ResidentServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer(DATA);
        // Clears any remembered username or stored credentials from an earlier test.
        Common.clearPreferences(null);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Back to the defaults: a sign-in sets the first, the QA test the others (the white-label
        // ids change the drawer's header).
        Common.HIDE_BIOMETRIC_ON_LOGIN = false;
        Common.IS_QA = false;
        Common.setWhiteLabelCompany(0);
        Common.setWhiteLabelProperty(0);
        Common.setWhiteLabelPortfolio(0);
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void next(LoginActivity activity, String username) {
        ((TextView) activity.findViewById(R.id.txt_fragment_login_email_username)).setText(username);
        activity.findViewById(R.id.btn_fragment_login_email_next).performClick();
    }

    private static void login(LoginActivity activity, String password) throws InterruptedException {
        // The password field exists only once the password screen has replaced the username
        // screen.
        waitFor(() -> activity.findViewById(R.id.txt_fragment_login_password_password) != null);
        ((TextView) activity.findViewById(R.id.txt_fragment_login_password_password)).setText(password);
        activity.findViewById(R.id.btn_fragment_login_password_login).performClick();
    }

    private static Intent signIn(LoginActivity activity, String username, String password) throws InterruptedException {
        next(activity, username);
        login(activity, password);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later peek does not see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shownMessage() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The reset makes the next call wait for a new dialog instead of returning this one.
        ShadowDialog.reset();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyUsernameShowsTheRequiredFieldError() {
        LoginActivity activity = start();
        next(activity, "");
        TextInputLayout layout = activity.findViewById(R.id.input_fragment_login_email_username);
        // An empty username fails on the device itself, with the error shown on the field and no
        // request made.
        assertEquals("This field is required.", layout.getError().toString());
    }

    @Test
    public void unknownUsernameShowsTheServersMessage() throws Exception {
        next(start(), "nobody");
        // The text comes from the server's reply, not from the app's strings.
        assertEquals("Invalid username. No account uses this username.", shownMessage());
    }

    @Test
    public void knownUsernameSignsInOnThePasswordScreenAndY1UserGetsTheY1Page() throws Exception {
        LoginActivity activity = start();
        next(activity, "yuri");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("login_external_fragment") != null);
        // A Y1 account skips the password screen, and the external fragment's view is a WebView
        // that loads the account's login page.
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("login_external_fragment").getView();
        assertEquals("https://y1.example.com/in", shadowOf(page).getLastLoadedUrl());
        // Popping returns to the username screen so the same activity can try the next resident.
        activity.getSupportFragmentManager().popBackStackImmediate();

        next(activity, "ann");
        login(activity, "wrong");
        assertEquals("The password you entered is incorrect.", shownMessage());
        login(activity, "pw");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The inactive profile does not count, so the one active profile opens the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The inactive profile 12 is skipped, leaving profile 11 as the only choice.
        assertEquals(11, Common.getResidentProfile(activity).getId());
        assertEquals("ann", Common.getUsername());
    }

    @Test
    public void y1PageEndingWithTheTokenSignsInAndAWrongTokenIsRefused() throws Exception {
        LoginActivity activity = start();
        next(activity, "yuri");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("login_external_fragment") != null);
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("login_external_fragment").getView();
        // The Y1 site's last step: its page ends at the post-back URL with the token.
        WebViewClient site = shadowOf(page).getWebViewClient();
        // A post-back whose token does not match the account's is refused with the wrong-password
        // message, and nothing starts.
        site.onPageFinished(page, "https://y1.example.com/MobileResidentEvremexOnePostback.aspx?AccessToken=nope");
        assertEquals("The password you entered is incorrect.", shownMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        site.onPageFinished(page, "https://y1.example.com/MobileResidentEvremexOnePostback.aspx?AccessToken=tok");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(51, Common.getResidentProfile(activity).getId());
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // The accepted token is stored for the session's later requests.
        assertEquals("tok", prefs.getString(activity.getString(R.string.pref_key_access_token), ""));
        // The session's later requests carry the token and are answered.
        ProfileGetWs profile = new ProfileGetWs();
        profile.getProfile(activity);
        // An empty error message means the server answered the profile request.
        assertEquals("", profile.getErrorMessage());
    }

    @Test
    public void severalActiveProfilesLetTheResidentChoose() throws Exception {
        Intent next = signIn(start(), "bob", "pw");
        assertEquals(ProfileSelectionActivity.class.getName(), next.getComponent().getClassName());

        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class, next).setup().get();
        ListView list = (ListView) ((ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0);
        // Item 1 is the second active profile, 22 Marina Towers, which sets the home screen's
        // title.
        shadowOf(list).performItemClick(1);
        Intent home = shadowOf(selection).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("Marina Towers", activity.getTitle().toString());
        assertEquals(2, activity.mResidentProfiles.size());
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // The chosen profile id is also stored for the widget.
        assertEquals("22", prefs.getString(activity.getString(R.string.pref_key_pmuserexresxrefid_widget), ""));
    }

    @Test
    public void noActiveProfileKeepsTheResidentOnTheSignInScreen() throws Exception {
        LoginActivity activity = start();
        // Profiles that are all inactive: a locked account.
        next(activity, "cy");
        login(activity, "pw");
        // Having only inactive profiles counts as a locked account, which is a different message
        // from having none at all.
        assertEquals("Your account is locked. Please contact your property.", shownMessage());

        // No profile at all.
        activity.getSupportFragmentManager().popBackStackImmediate();
        next(activity, "dee");
        login(activity, "pw");
        assertEquals("There is no active profile for this account.", shownMessage());
        // Neither case leaves the sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberMeIsKeptAfterSignInAndWipedWhenSwitchedOff() throws Exception {
        LoginActivity activity = start();
        ((SwitchCompat) activity.findViewById(R.id.switch_fragment_login_email_remember_me)).setChecked(true);
        signIn(activity, "ann", "pw");

        LoginActivity again = start();
        // Remember-me brings the username back on the next start.
        assertEquals("ann", ((TextView) again.findViewById(R.id.txt_fragment_login_email_username)).getText().toString());
        ((SwitchCompat) again.findViewById(R.id.switch_fragment_login_email_remember_me)).setChecked(false);
        SharedPreferences prefs = again.getSharedPreferences(again.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // Switching it off at once clears both the flag and the stored username.
        assertFalse(prefs.getBoolean(again.getString(R.string.pref_key_remember_me), true));
        assertEquals("", prefs.getString(again.getString(R.string.pref_key_username), null));
    }

    /** Opens the profile screen in BlankActivity, as the drawer does. */
    private static BlankActivity openProfile() {
        // The extra names the fragment class that BlankActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
                .putExtra("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName());
        return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
    }

    private static void assertSignInScreenOnAClearedTask(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags are needed so the sign-in screen starts on a fresh task with nothing behind
        // it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        // Signing out also clears the stored username.
        assertEquals("", Common.getUsername());
    }

    @Test
    public void endedSessionOnTheProfileScreenBringsBackTheSignInScreen() throws Exception {
        signIn(start(), "tim", "pw");
        // The server gives the profile request the timeout reply.
        BlankActivity profile = openProfile();
        // The timeout reply sends the app back to sign-in.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertSignInScreenOnAClearedTask(profile);
    }

    @Test
    public void idleTimeCountsFromTheLastRequestAndOpeningProfileAfterTheLimitSignsOut() throws Exception {
        signIn(start(), "ann", "pw");
        // Busy on another screen: its request 15 minutes on keeps the session, so Profile still
        // opens 25 minutes after the sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // This request comes 15 minutes after sign-in and resets the idle clock, so at minute 25
        // only 10 minutes have passed since the last request.
        new AutoPayNewStyleFixedMonthlyChargesGetWs().newStyleAutoPayFixedMonthlyChargesGet(
                Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        BlankActivity profile = openProfile();
        // Its own request must be done before the clock moves on.
        waitFor(() -> shown(profile, R.id.section_fragment_profile_main) || shown(profile, R.id.lbl_fragment_profile_error));
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Idle past the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertSignInScreenOnAClearedTask(openProfile());
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible, and a missing view counts as not
        // shown.
        return view != null && view.isShown();
    }

    @Test
    public void qaBarSetsTheWhiteLabelIdsAndSwitchesBetweenQaAndLive() {
        // The QA flag makes the username screen show the white-label button and the server toggle.
        Common.IS_QA = true;
        LoginActivity activity = start();
        activity.findViewById(R.id.btn_fragment_login_email_white_label).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.id.custom is the dialog's custom container; its first child holds the company,
        // property and portfolio fields in that order.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("12");
        ((EditText) fields.getChildAt(1)).setText("34");
        ((EditText) fields.getChildAt(2)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A company id wins: the portfolio goes with it and the property is ignored.
        assertEquals(12, Common.getWhiteLabelCompany());
        assertEquals(5, Common.getWhiteLabelPortfolio());
        // With company 12 set, the property value 34 is dropped to 0 and portfolio 5 is kept.
        assertEquals(0, Common.getWhiteLabelProperty());

        TextView server = activity.findViewById(R.id.btn_fragment_login_email_url);
        assertEquals("QA", server.getText().toString());
        // A tap flips Common.IS_QA and the label from "QA" to "Live".
        server.performClick();
        assertFalse(Common.IS_QA);
        assertEquals("Live", server.getText().toString());
    }

}
