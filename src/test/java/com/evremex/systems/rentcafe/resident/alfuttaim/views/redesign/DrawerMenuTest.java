/*
 * Exercises the drawer of HomeActivity under Robolectric: setUp signs in the first resident
 * against a ResidentServer seeded from DATA, stores the profiles in Common, makes the first one
 * current and builds HomeActivity. Tests reach the drawer through the parent of its header list
 * and read its mLinks tree of GridLink entries, or they lay out its ExpandableListView and tap
 * rows by their shown title so that clicks go through the adapter as they would on screen. After a
 * tap starts an activity, the test builds that activity from the recorded intent and checks which
 * fragment it shows. Tests see a different menu by changing the current profile in Common and
 * rebuilding HomeActivity.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.controls.IconTextView;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.CustomPageFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ProfileFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ProfileSelectionActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyAnnouncementFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginWs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import residentserver.ResidentServer;

/**
 * The drawer of HomeActivity after sign-in to the server stand-in: profile 1 has a menu from the
 * server, profile 2 none, so it gets the menu built from its flags. bob has one active profile and
 * one inactive.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    /**
     * Profile 1 hides payments by flag, and its More group holds only a CustomPage pointing at 99,
     * which no customPage matches. Customs 50 and 51 are one in-app page and one Link, so they
     * reach the WebView and the browser. Profile 2 has no menuItem at all plus one service. The
     * second resident has one active and one inactive profile.
     */
    private static final String DATA = "<data><resident username='ann' password='pw'>"
            + "<profile id='1' property='Palm Court'><menuFlags HidePaymentSection='true' ShowPropertyReview='true'/><reviewCategory>Staff</reviewCategory>"
            + "<menuItem id='1' key='menu_payments'/><menuItem id='2' parentId='1' key='menu_payments_balance'/>"
            + "<menuItem id='3' key='menu_community'/><menuItem id='4' parentId='3' key='menu_community_announcements'/><menuItem id='12' parentId='3' key='menu_property_review'/>"
            + "<menuItem id='5' key='menu_more'/><menuItem id='6' parentId='5' type='CustomPage' objectPointer='99'/>"
            + "<menuItem id='7' type='NewSection' caption='Our building'/>"
            + "<menuItem id='8' parentId='7' type='CustomPage' objectPointer='50' caption='Pool'/>"
            + "<menuItem id='9' parentId='7' type='CustomPage' objectPointer='51' caption='City guide'/>"
            + "<menuItem id='10' key='menu_settings'/><menuItem id='11' parentId='10' key='menu_settings_personalInfo'/>"
            + "<customPage hmy='50' caption='Pool' url='http://127.0.0.1:8765/pool' type='CustomPage'/>"
            + "<customPage hmy='51' caption='City guide' url='https://example.com/guide' type='Link'/></profile>"
            + "<profile id='2' property='Marina Towers'><menuFlags IsRecurringAchEnabled='true' ShouldHideAutopay='true' ShouldHideConcierge='true' ShouldShowLeaseRenewal='true'/>"
            + "<service caption='Gym' url='https://example.com/gym'/></profile>"
            + "</resident><resident username='bob' password='pw'><profile id='3' property='Palm Court'/>"
            + "<profile id='4' property='Old Town' inactive='true'/></resident></data>";

    /**
     * Started anew in every setUp and stopped in tearDown.
     */
    private ResidentServer mServer;
    /**
     * Replaced whenever a test changes the current profile, because the drawer is built when the
     * activity is set up.
     */
    private HomeActivity mHome;
    /**
     * The first resident's profiles in server order: index 0 has the server menu and index 1 is
     * built from flags.
     */
    private ArrayList<ResidentProfile> mProfiles;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer(DATA);
        mProfiles = signIn("ann");
        Common.setResidentProfile(mProfiles.get(0));
        // Built only after the current profile is set, since setup builds the drawer from it.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static ArrayList<ResidentProfile> signIn(String username) throws Exception {
        LoginWs login = new LoginWs();
        login.login(Robolectric.buildActivity(Activity.class).setup().get(), username, "pw");
        // The list is stored in Common as well as returned, so screens that read Common see the
        // same profiles.
        Common.setResidentProfiles(login.getResidentProfiles());
        return login.getResidentProfiles();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // The preferences are cleared so that state saved by one test, such as the night mode
        // choice, does not carry into the next.
        Common.clearPreferences(null);
        // The default night mode is static in AppCompatDelegate and the day-night test sets it to
        // YES, so it is reset for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private List<String> titles(List<CustomNavigationView.GridLink> links) {
        List<String> titles = new ArrayList<>();
        for (CustomNavigationView.GridLink link : links) {
            titles.add(link.getTitle());
        }
        return titles;
    }

    private CustomNavigationView drawer() {
        // The header list sits two levels below the CustomNavigationView, so going up twice from
        // it reaches the drawer.
        return (CustomNavigationView) mHome.findViewById(R.id.container_drawer_nav_header_list).getParent().getParent();
    }

    // Lays the list out as the screen does and gives the row showing the title.
    private IconTextView row(String title) {
        ExpandableListView list = drawer().mListView;
        // Without a measure and layout the list has no child views; a fixed 600 by 2000 gives room
        // for the rows these menus have.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((IconTextView) list.getChildAt(i)).getHeader().getText().toString().equals(title)) {
                return (IconTextView) list.getChildAt(i);
            }
        }
        // Only laid-out rows are searched, so a title that is missing or off screen ends the test
        // here; fail throws, so the null below is never returned.
        fail("No row " + title);
        return null;
    }

    // Taps the row showing the title, as a resident does.
    private void tap(String title) {
        ExpandableListView list = drawer().mListView;
        View row = row(title);
        // performItemClick wants the flat position, which is the first visible position plus the
        // child's index.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        // Runs what the click posted to the main thread before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The arrow the group row showing the title draws.
    private int arrow(String title) {
        // The icon is found by its tag, and the resource it was created from tells which arrow is
        // drawn.
        return shadowOf(((ImageView) row(title).findViewWithTag("groupIcon")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serverMenuLeavesOutHiddenFeaturesAndAnEmptyMore() {
        CustomNavigationView drawer = drawer();
        // Payments is hidden by its flag and More is dropped because its only page has no match,
        // which leaves three groups.
        assertEquals(Arrays.asList(mHome.getString(R.string.menu_property), "Our building", mHome.getString(R.string.menu_settings)), titles(drawer.mLinks));
        assertEquals(Arrays.asList(mHome.getString(R.string.menu_property_announcements), mHome.getString(R.string.menu_property_review)),
                titles(drawer.mLinks.get(0).getSubOptions()));
    }

    // Starts the activity the home screen started last and gives the screen it shows.
    private Fragment openStarted() {
        // getNextStartedActivity takes the intent off the queue, so each call opens the next
        // screen started.
        BlankActivity screen = Robolectric.buildActivity(BlankActivity.class, shadowOf(mHome).getNextStartedActivity()).setup().get();
        // The first fragment of the new BlankActivity is the screen it shows.
        return screen.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void tapStartsTheDestinationWithItsExtras() {
        tap(mHome.getString(R.string.menu_property));
        // The first tap expands the group and sets the up arrow; the second tap below collapses it
        // again.
        assertEquals(R.drawable.ic_action_up, arrow(mHome.getString(R.string.menu_property)));
        tap(mHome.getString(R.string.menu_property_announcements));
        assertTrue(openStarted() instanceof PropertyAnnouncementFragment);
        tap(mHome.getString(R.string.menu_property_review));
        // The review screen shows its name as the activity title.
        assertEquals(mHome.getString(R.string.menu_property_review), openStarted().requireActivity().getTitle().toString());
        tap(mHome.getString(R.string.menu_property));
        assertEquals(R.drawable.ic_action_down, arrow(mHome.getString(R.string.menu_property)));

        tap(mHome.getString(R.string.menu_settings));
        tap(mHome.getString(R.string.menu_profile));
        // peek leaves the intent queued, so openStarted can still build the profile screen from
        // it.
        ShadowActivity.IntentForResult profile = shadowOf(mHome).peekNextStartedActivityForResult();
        assertEquals(7, profile.requestCode);
        assertTrue(openStarted() instanceof ProfileFragment);

        tap("Our building");
        tap("Pool");
        Fragment page = openStarted();
        assertTrue(page instanceof CustomPageFragment);
        // The in-app custom page loads its url in the fragment's WebView.
        assertEquals("http://127.0.0.1:8765/pool", shadowOf((WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void externalLinkOpensTheBrowser() {
        tap("Our building");
        tap("City guide");
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        // A Link custom page is handed to the system with ACTION_VIEW and not opened in a
        // fragment.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/guide", intent.getDataString());
    }

    @Test
    public void noServerMenuGivesTheMenuOfTheFlags() {
        Common.setResidentProfile(mProfiles.get(1));
        // Profile 2 has no server menu, so the rebuilt drawer is made from its flags and its
        // service.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No AutoPay when the profile hides it; no Lease or services group without children.
        assertEquals(Arrays.asList(mHome.getString(R.string.menu_payments), mHome.getString(R.string.menu_wo), mHome.getString(R.string.menu_property),
                mHome.getString(R.string.menu_settings), "Gym"), titles(drawer().mLinks));
        assertEquals(Arrays.asList(mHome.getString(R.string.menu_payments_account_balance), mHome.getString(R.string.menu_payments_accounts)),
                titles(drawer().mLinks.get(0).getSubOptions()));
    }

    @Test
    public void switchingProfileRebuildsTheMenu() throws Exception {
        View switchProfile = mHome.findViewById(R.id.img_drawer_nav_header_switch_profile);
        assertEquals(View.VISIBLE, switchProfile.getVisibility());
        switchProfile.performClick();
        ShadowActivity.IntentForResult request = shadowOf(mHome).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("include_res_profiles", false));

        ActivityController<ProfileSelectionActivity> controller = Robolectric.buildActivity(ProfileSelectionActivity.class, request.intent);
        // The calling activity is set before setup so that the selection screen can return its
        // result to HomeActivity.
        shadowOf(controller.get()).setCallingActivity(mHome.getComponentName());
        ProfileSelectionActivity selection = controller.setup().get();
        // Row 1 is Marina Towers, the second of the first resident's profiles.
        shadowOf((ListView) ((ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        // The selection's result is handed back to HomeActivity by hand, which makes it switch
        // profile and rebuild the drawer.
        shadowOf(mHome).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        assertEquals("Marina Towers", mHome.getTitle().toString());
        // The flag-built menu of that profile starts with payments.
        assertEquals(mHome.getString(R.string.menu_payments), drawer().mLinks.get(0).getTitle());

        // An inactive profile is no choice: one active one offers no switch.
        Common.setResidentProfile(signIn("bob").get(0));
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With one active profile there is nothing to switch to, so the button is gone.
        assertEquals(View.GONE, mHome.findViewById(R.id.img_drawer_nav_header_switch_profile).getVisibility());
    }

    @Test
    public void logoutReturnsToSignIn() {
        mHome.findViewById(R.id.img_drawer_nav_header_logout).performClick();
        Intent next = shadowOf(mHome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen is started with the task cleared, and the home screen finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void dayNightButtonSwitchesTheMode() {
        mHome.findViewById(R.id.img_drawer_nav_header_night).performClick();
        // The choice is kept in Common and also applied as the app's default night mode.
        assertTrue(Common.isNightMode(mHome));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
