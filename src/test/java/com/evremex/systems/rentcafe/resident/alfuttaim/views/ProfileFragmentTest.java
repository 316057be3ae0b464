/*
 * Drives the profile screen inside BlankActivity under Robolectric against a local ResidentServer
 * seeded from DATA, and checks what the screen shows and which pages, dialogs, toasts and
 * snackbars its actions open. setUp signs in, resets Material's static snackbar manager and makes
 * the first returned profile current in Common. Each test then calls launch, which starts
 * BlankActivity with ProfileFragment named in its intent and blocks until the fetch has ended in
 * either the main section or the error label. Small helpers read views by id so tests can assert
 * on field text, the latest dialog or the WebView that replaces the profile. Several tests change
 * server data or stored credentials midway and launch again, so their later assertions rely on the
 * earlier steps.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport.startServer;
import static com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginWs;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileSaveWs;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import residentserver.ResidentServer;

/**
 * The profile screen in BlankActivity, as the drawer opens it after sign-in, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * The first resident has full details, one vehicle, an SMS opt-in of 1 and a ProfileUrl on the
     * same host and port that the WebView assertions below expect. The second resident's details
     * carry almost nothing, which the single-option and refused-resend cases rely on.
     */
    private static final String DATA = "<data><resident username='ann' password='pw'><profile id='7' property='Palm Court'/>"
            + "<details profile='7' FirstName='Ann' LastName='Lee' NickName='Annie' Email='ann@example.com' Phone1='+971501234567'"
            + " PhoneLabel1='MOBILE' PhoneLabel2='HOME' PhoneLabel3='WORK' SMSPhoneNumber='+971501234567' SMSOptInStatus='1'"
            + " AddressLine1='1 Palm Road' City='Dubai' Y1OptInEnabled='true' ProfileUrl='http://127.0.0.1:8765/site'"
            + " ManageOccupantsEnabled='true' CanEditProfile='true'><vehicle Make='Kia' Model='Rio' Year='2020'/></details>"
            + "</resident>"
            // bob: only unit transfer in the more options, no number to text, and the Y1 offer.
            + "<resident username='bob' password='pw'><profile id='7' property='Palm Court'/>"
            + "<details profile='7' UnitTransferEnabled='true' SMSOptInStatus='1' Y1OptInEnabled='true'/></resident></data>";

    /**
     * Started anew in every setUp and stopped in tearDown, so each test begins from DATA as
     * written.
     */
    private ResidentServer mServer;
    /**
     * Tests may set page fields on this profile before launch so that the fragment reads them when
     * it builds the screen.
     */
    private ResidentProfile mProfile;
    /**
     * Replaced by every launch, so the helpers always read the screen that was started last.
     */
    private BlankActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = startServer(DATA);
        LoginWs login = new LoginWs();
        // LoginWs needs a Context, so a bare Activity is built just for the sign-in; the profiles
        // it fetched are read below.
        login.login(Robolectric.buildActivity(Activity.class).setup().get(), "ann", "pw");
        // A snackbar left open by an earlier test's activity would hold back this test's ones.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        // Setting the static field to null drops the shared instance, so the next snackbar gets a
        // fresh manager with no queue.
        snackbars.set(null, null);
        mProfile = login.getResidentProfiles().get(0);
        // The fragment takes the current profile from Common, so this has to happen before any
        // launch.
        Common.setResidentProfile(mProfile);
    }

    @After
    public void tearDown() {
        // Stopping it lets the next test's setUp start its own server with its own data.
        mServer.stop();
    }

    private void launch() throws InterruptedException {
        // BlankActivity picks its content from this extra, which holds the fragment's canonical
        // class name.
        Intent intent = new Intent().putExtra("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName());
        mActivity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        // Waiting for either outcome lets the error test share this helper with the tests that
        // expect a filled screen.
        waitFor(() -> shown(R.id.section_fragment_profile_main) || shown(R.id.lbl_fragment_profile_error));
    }

    private boolean shown(int id) {
        View view = mActivity.findViewById(id);
        // isShown also checks the ancestors, so a view inside a hidden section counts as not
        // shown.
        return view != null && view.isShown();
    }

    private String field(int sectionId) {
        // Every profile section holds the same list item layout, so the section id decides which
        // edit text is read.
        return ((TextView) mActivity.findViewById(sectionId).findViewById(R.id.txt_list_item_edit_text)).getText().toString();
    }

    private String snackbar() {
        TextView text = mActivity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives an empty string when no snackbar is up, so wait conditions can call equals on it
        // without a null check.
        return text == null ? "" : text.getText().toString();
    }

    private WebView webView() {
        View top = mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content).getView();
        // A page opened from the profile replaces the fragment in the content container; a WebView
        // root there means a page is open, and null means the profile is back.
        return top instanceof WebView ? (WebView) top : null;
    }

    private void clickDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private String dialogMessage() {
        // Reads the message text of whichever dialog opened last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fetchedResidentFillsTheScreen() throws Exception {
        launch();
        // The name field joins FirstName and LastName with one space.
        assertEquals("Ann Lee", field(R.id.section_fragment_profile_name));
        assertEquals("Annie", field(R.id.section_fragment_profile_nick_name));
        assertEquals("ann@example.com", field(R.id.section_fragment_profile_email));
        assertEquals("+971501234567", field(R.id.section_fragment_profile_phone_1));
        // The address field puts City on a new line after AddressLine1.
        assertEquals("1 Palm Road\nDubai", field(R.id.section_fragment_profile_address));
        assertEquals("Rio", field(R.id.section_fragment_profile_vehicle_1_model));
        assertEquals("2020", field(R.id.section_fragment_profile_vehicle_1_year));
        // An SMS opt-in status of 1 leaves the resend link on screen.
        assertTrue(shown(R.id.lbl_fragment_profile_sms_resend_confirmation));
        // One vehicle is in the data, so the no-vehicles label stays hidden.
        assertTrue(!shown(R.id.lbl_fragment_profile_no_vehicles));
    }

    @Test
    public void countryPickerSplitsThePhoneNumber() throws Exception {
        // Setting the page field before launch makes the fragment build the split phone input in
        // place of the plain field.
        mProfile.readProfilePageField("ShowPhoneCountryPicker", "true");
        launch();
        assertTrue(shown(R.id.section_fragment_profile_phone_1_new));
        assertTrue(!shown(R.id.section_fragment_profile_phone_1));
        // The hint is taken from PhoneLabel1, so MOBILE is shown as Mobile.
        assertEquals("Mobile", ((com.google.android.material.textfield.TextInputLayout) mActivity.findViewById(R.id.input_fragment_profile_phone1)).getHint().toString());
        assertEquals("971", ((com.hbb20.CountryCodePicker) mActivity.findViewById(R.id.ccp_fragment_profile_phone1)).getSelectedCountryCode());
        // +971501234567 splits into country code 971 and national number 501234567; the non-digits
        // are stripped because the field may format the number.
        assertEquals("501234567", ((TextView) mActivity.findViewById(R.id.txt_fragment_profile_phone1)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        launch();
        Resident changed = new Resident();
        changed.set("NickName", "Nan");
        // The nickname changes on the server only, so the screen can show Nan only after it
        // fetches again.
        new ProfileSaveWs().saveProfile(mActivity, changed);
        SwipeRefreshLayout refresh = mActivity.findViewById(R.id.refresh_fragment_profile);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("Nan", field(R.id.section_fragment_profile_nick_name));
    }

    @Test
    public void serverErrorShowsTheErrorLabel() throws Exception {
        // A wrong password makes the fetch fail, and the label then shows the server's error text.
        Common.setCredentials("ann", "wrong");
        launch();
        assertEquals("The password you entered is incorrect.",
                ((TextView) mActivity.findViewById(R.id.lbl_fragment_profile_error)).getText().toString());
        assertTrue(!shown(R.id.section_fragment_profile_main));
    }

    /**
     * Opens edit mode from the menu, fills one field and saves; callers do the waiting for the
     * outcome themselves.
     */
    private void edit(int fieldId, String value) throws InterruptedException {
        launch();
        shadowOf(mActivity).clickMenuItem(R.id.action_edit);
        waitFor(() -> shown(R.id.btn_fragment_profile_edit_save));
        ((TextView) mActivity.findViewById(fieldId)).setText(value);
        mActivity.findViewById(R.id.btn_fragment_profile_edit_save).performClick();
    }

    @Test
    public void savedEditShowsTheValuesAndTheUpdatedSnackbar() throws Exception {
        edit(R.id.txt_fragment_profile_edit_nick_name, "Nan");
        // Both the main section and the new value are awaited, because the save is followed by a
        // fresh fetch.
        waitFor(() -> shown(R.id.section_fragment_profile_main) && field(R.id.section_fragment_profile_nick_name).equals("Nan"));
        assertEquals(mActivity.getString(R.string.profile_edit_updated), snackbar());
    }

    @Test
    public void changedEmailShowsTheEmailNoticeAfterTheFetch() throws Exception {
        // Material holds a waiting snackbar only weakly; without animations the notice replaces the
        // "updated" snackbar at once, before it could be collected.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        edit(R.id.txt_fragment_profile_edit_email, "new@example.com");
        // A changed email gets its own snackbar text, not the plain updated one.
        waitFor(() -> snackbar().equals(mActivity.getString(R.string.profile_edit_updated_email)));
        assertEquals("new@example.com", field(R.id.section_fragment_profile_email));
    }

    @Test
    public void moreOptionOpensTheProfilePageAndComingBackFetchesAgain() throws Exception {
        launch();
        shadowOf(mActivity).clickMenuItem(R.id.action_more);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the first resident's options opens ProfileUrl in a WebView.
        options.getListView().performItemClick(null, 0, 0);
        waitFor(() -> webView() != null);
        ShadowWebView page = shadowOf(webView());
        assertEquals("http://127.0.0.1:8765/site", page.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the finished page is reported by hand; the
        // screen then runs script that clicks the AddRoommates element.
        page.getWebViewClient().onPageFinished(webView(), page.getLastLoadedUrl());
        assertEquals("document.getElementById('AddRoommates').click();", page.getLastEvaluatedJavascript());
        Resident changed = new Resident();
        changed.set("NickName", "Nan");
        new ProfileSaveWs().saveProfile(mActivity, changed);
        // The nickname was changed on the server while the page was open, so Nan shows only if
        // coming back fetches again.
        mActivity.onBackPressed();
        waitFor(() -> shown(R.id.section_fragment_profile_main) && field(R.id.section_fragment_profile_nick_name).equals("Nan"));

        // A resident with only unit transfer gets its entry.
        Common.setCredentials("bob", "pw");
        launch();
        shadowOf(mActivity).clickMenuItem(R.id.action_more);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second resident's details enable only unit transfer, so the options list holds
        // exactly that one entry.
        assertEquals(1, list.getCount());
        assertEquals(mActivity.getString(R.string.profile_option_unit_transfer), list.getItemAtPosition(0));
    }

    @Test
    public void optInOpensTheConfirmationPageAndComingBackFetchesAgain() throws Exception {
        launch();
        mActivity.findViewById(R.id.btn_fragment_profile_y1_learn_more).performClick();
        clickDialogButton();
        waitFor(() -> webView() != null);
        ShadowWebView page = shadowOf(webView());
        // The confirmation address carries the username and the email, with @ percent-encoded as
        // %40.
        assertEquals("http://127.0.0.1:8765/y1/confirm?username=ann&email=ann%40example.com", page.getLastLoadedUrl());
        // The site ends the flow on its post-back page.
        page.getWebViewClient().onPageFinished(webView(), "http://127.0.0.1:8765/MobileResidentEvremexOnePostback.aspx");
        // After the post-back page the WebView closes and the button reads manage, which shows
        // that the profile was fetched again with the opt-in on.
        waitFor(() -> webView() == null && ((TextView) mActivity.findViewById(R.id.btn_fragment_profile_y1_learn_more)).getText()
                .toString().equals(mActivity.getString(R.string.profile_y1_manage)));

        // A failed request hides its progress dialog and shows the server's error text.
        mServer.register("EnhancedSecurityOptIn", (form, reply) -> {
            // The toast below shows this exception's toString, which is the class name, a colon
            // and the message.
            throw new IllegalStateException("Opt-in is closed");
        });
        Common.setCredentials("bob", "pw");
        launch();
        mActivity.findViewById(R.id.btn_fragment_profile_y1_learn_more).performClick();
        clickDialogButton();
        waitFor(() -> "java.lang.IllegalStateException: Opt-in is closed".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the request's progress dialog, and it is hidden once the failure is
        // handled.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resendSMSConfirmationChangesTheShownStatus() throws Exception {
        launch();
        mActivity.findViewById(R.id.lbl_fragment_profile_sms_resend_confirmation).performClick();
        // After a successful resend and the refetch that follows, neither the resend link nor the
        // confirmed label is shown.
        waitFor(() -> shown(R.id.section_fragment_profile_main) && !shown(R.id.lbl_fragment_profile_sms_resend_confirmation));
        assertTrue(!shown(R.id.lbl_fragment_profile_sms_confirmed));

        // A refused resend shows the server's message over the profile.
        Common.setCredentials("bob", "pw");
        launch();
        mActivity.findViewById(R.id.lbl_fragment_profile_sms_resend_confirmation).performClick();
        // The second resident has no number to text, so the server refuses and its message comes
        // up as a toast.
        waitFor(() -> "There is no mobile number to text.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linksAndInfoDialogsOpenTheirPages() throws Exception {
        // The delete label's text gets a ClickableSpan for this address, and the first span found
        // is clicked.
        mProfile.readProfilePageField("AccountDeleteURL", "http://127.0.0.1:8765/delete");
        launch();
        TextView delete = mActivity.findViewById(R.id.lbl_fragment_profile_delete);
        Spanned text = (Spanned) delete.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(delete);
        waitFor(() -> webView() != null);
        assertEquals("http://127.0.0.1:8765/delete", shadowOf(webView()).getLastLoadedUrl());
        mActivity.onBackPressed();
        waitFor(() -> webView() == null);
        // The page's title goes with it.
        assertEquals(mActivity.getString(R.string.menu_profile), ((TextView) mActivity.getSupportActionBar().getCustomView()).getText().toString());
        // The profile has no disclosure address, so the default one opens.
        mActivity.findViewById(R.id.lbl_fragment_profile_sms_disclosure).performClick();
        waitFor(() -> webView() != null);
        // With no disclosure address in the profile, the screen falls back to this default.
        assertEquals("https://www.sms-disclosure.example", shadowOf(webView()).getLastLoadedUrl());
        mActivity.onBackPressed();
        waitFor(() -> shown(R.id.section_fragment_profile_main));

        mActivity.findViewById(R.id.btn_fragment_profile_voice_calls_info).performClick();
        // Each info button opens a dialog whose message is its own notes string.
        assertEquals(mActivity.getString(R.string.profile_voice_call_subscription_notes), dialogMessage());
        mActivity.findViewById(R.id.btn_fragment_profile_email_info).performClick();
        assertEquals(mActivity.getString(R.string.profile_email_subscription_notes), dialogMessage());

        mActivity.findViewById(R.id.section_fragment_profile_push_notifications).performClick();
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The push notifications row opens the system settings page of this app, named by a
        // package URI.
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());
    }
}
