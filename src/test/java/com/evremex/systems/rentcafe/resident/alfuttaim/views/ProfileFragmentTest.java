package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import residentserver.ResidentServer;

/**
 * The profile screen in BlankActivity, as the drawer opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private static final String DATA = "<data><resident username='ann' password='pw'><profile FirstName='Ann'"
            + " LastName='Lee' NickName='Annie' Email='ann@example.com' Phone1='+971501234567' PhoneLabel1='MOBILE'"
            + " PhoneLabel2='HOME' PhoneLabel3='WORK' SMSPhoneNumber='+971501234567' SMSOptInStatus='1'"
            + " AddressLine1='1 Palm Road' City='Dubai' Y1OptInEnabled='true' ProfileUrl='http://127.0.0.1:8765/site'"
            + " ManageOccupantsEnabled='true' CanEditProfile='true'>"
            + "<vehicle Make='Kia' Model='Rio' Year='2020'/></profile></resident></data>";

    private ResidentServer mServer;
    private ResidentProfile mProfile;
    private BlankActivity mActivity;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("profile", ".xml");
        data.deleteOnExit();
        Files.write(data.toPath(), DATA.getBytes("UTF-8"));
        // Other test runs on this machine may hold the port for a while.
        for (long end = System.currentTimeMillis() + 120000; mServer == null; Thread.sleep(200)) {
            try {
                mServer = new ResidentServer(data, 8765);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
        mServer.start();
        Common.setCredentials("ann", "pw");
        mProfile = new ResidentProfile();
        Common.setResidentProfile(mProfile);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void launch() {
        Intent intent = new Intent().putExtra("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName());
        mActivity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        waitFor(() -> shown(R.id.section_fragment_profile_main) || shown(R.id.lbl_fragment_profile_error));
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean shown(int id) {
        View view = mActivity.findViewById(id);
        return view != null && view.isShown();
    }

    private String field(int sectionId) {
        return ((TextView) mActivity.findViewById(sectionId).findViewById(R.id.txt_list_item_edit_text)).getText().toString();
    }

    private String snackbar() {
        TextView text = mActivity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    private WebView webView() {
        return (WebView) mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content).getView();
    }

    private void clickDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fetchedResidentFillsTheScreen() {
        launch();
        assertEquals("Ann Lee", field(R.id.section_fragment_profile_name));
        assertEquals("Annie", field(R.id.section_fragment_profile_nick_name));
        assertEquals("ann@example.com", field(R.id.section_fragment_profile_email));
        assertEquals("+971501234567", field(R.id.section_fragment_profile_phone_1));
        assertEquals("1 Palm Road\nDubai", field(R.id.section_fragment_profile_address));
        assertEquals("Rio", field(R.id.section_fragment_profile_vehicle_1_model));
        assertEquals("2020", field(R.id.section_fragment_profile_vehicle_1_year));
        assertTrue(shown(R.id.lbl_fragment_profile_sms_resend_confirmation));
        assertTrue(!shown(R.id.lbl_fragment_profile_no_vehicles));
    }

    @Test
    public void countryPickerSplitsThePhoneNumber() {
        mProfile.setShowPhoneCountryPicker(true);
        launch();
        assertTrue(shown(R.id.section_fragment_profile_phone_1_new));
        assertTrue(!shown(R.id.section_fragment_profile_phone_1));
        assertEquals("Mobile", ((com.google.android.material.textfield.TextInputLayout) mActivity.findViewById(R.id.input_fragment_profile_phone1)).getHint().toString());
        assertEquals("971", ((com.hbb20.CountryCodePicker) mActivity.findViewById(R.id.ccp_fragment_profile_phone1)).getSelectedCountryCode());
        assertEquals("501234567", ((TextView) mActivity.findViewById(R.id.txt_fragment_profile_phone1)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        launch();
        Common.setCredentials("ann", "changed elsewhere");
        SwipeRefreshLayout refresh = mActivity.findViewById(R.id.refresh_fragment_profile);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The failed refresh keeps the profile on screen and only stops the spinner.
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(shown(R.id.section_fragment_profile_main));
        assertTrue(!shown(R.id.lbl_fragment_profile_error));
    }

    @Test
    public void serverErrorShowsTheErrorLabel() {
        Common.setCredentials("ann", "wrong");
        launch();
        assertEquals("The password you entered is incorrect.",
                ((TextView) mActivity.findViewById(R.id.lbl_fragment_profile_error)).getText().toString());
        assertTrue(!shown(R.id.section_fragment_profile_main));
    }
}
