/*
 * Drives the announcements list and the home-screen widget in Robolectric against a local
 * ResidentServer loaded with XML that each test writes. A test builds the resident's data and
 * signs in through LoginWs and LoginActivity.onSuccessfulLogin, so that stored credentials and a
 * profile exist. It then either attaches PropertyAnnouncementFragment to a bare AppCompatActivity
 * or adds a WidgetProvider widget through the shadow AppWidgetManager. Fetches finish off the main
 * thread, so assertions poll with TestSupport.waitFor. The server, the stored preferences and
 * WidgetProvider's static flags all outlive a test, so tearDown resets each of them.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginWs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.w3c.dom.Element;

import residentserver.ResidentServer;

/**
 * The announcements screen and the home-screen widget against the server stand-in, on data
 * written here.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsAndWidgetTest {

    /**
     * Base64 image data that the signed-in resident's property holds under the name pool.png, so
     * that the img tag in the first announcement has an image to load.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQ96skCTGMahjVMHw1AADtoeYB8BgGegAAAABJRU5ErkJggg==";
    /**
     * Text placed at the very start of an announcement's body; the browser intent's data must
     * equal it exactly.
     */
    private static final String LINK = "https://www.example.org/pool-rules";

    /**
     * Set only by signIn, so it stays null in tests that never sign in, and tearDown checks for
     * that.
     */
    private ResidentServer mServer;
    private AppCompatActivity mActivity;
    // The widget as the home screen shows it, once fetchWidget has added it.
    private View mWidget;
    /**
     * The application context, used for the widget manager, the rows factory and string lookups.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A bare host activity for the fragment under test and for LoginWs's requests.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (mServer != null) {
            mServer.stop();
        }
        // Wipes what a sign-in stored, so the next test starts with no credentials and the widget
        // shows its login prompt.
        Common.clearPreferences(null);
        // The widget keeps its state in static fields, which outlive a test.
        for (String field : new String[]{"mHasUpdated", "mShowNeedsLogin", "mHidePaymentSection"}) {
            // Each named static boolean is made accessible and set back to false on the class
            // itself, since there is no instance.
            java.lang.reflect.Field f = WidgetProvider.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    /**
     * Starts the stand-in on a resident "ann" with one profile and the given property XML, then
     * signs in as the app does: the reply's profile carries the property's link-warning settings.
     */
    private void signIn(String property) throws Exception {
        // The balance of 1250.00 becomes the widget's first row, shown as "$1,250.00" when the
        // property's currency is USD; the property XML is spliced inside the resident element.
        mServer = TestSupport.startServer("<data><resident username='ann' password='pw' balance='1250.00'>"
                + "<profile id='1' property='Palm Court'/>" + property + "</resident></data>");
        logIn("ann");
    }

    private void logIn(String username) throws Exception {
        LoginWs login = new LoginWs();
        // The sign-in request returns before getResidentProfiles is read on the next lines, so its
        // profiles are ready to use.
        login.login(mActivity, username, "pw");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Does the app's post-sign-in work on the reply's profiles, which includes storing the
        // credentials the fragment and the widget later send.
        activity.onSuccessfulLogin(login.getResidentProfiles());
        // The home screen it starts is not the one under test.
        shadowOf(activity).clearNextStartedActivities();
    }

    private PropertyAnnouncementFragment showAnnouncements() {
        PropertyAnnouncementFragment fragment = new PropertyAnnouncementFragment();
        // commitNow builds the fragment's view before returning, because callers call getView()
        // right away.
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string, so a
     * snackbar can be found anywhere under the decor view.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View announcement(PropertyAnnouncementFragment fragment, int position) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(R.id.container_fragment_bulletin_board_content);
        // Waits until the list has attached more than position children; for example, position 1
        // needs two rows. getChildAt counts attached views, which match adapter positions only
        // while the list is short enough to fit on screen.
        TestSupport.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String title(View announcement) {
        return ((TextView) announcement.findViewById(R.id.lbl_view_bulletin_board_post_title)).getText().toString();
    }

    /**
     * Does what a pull on the list does once its spinner has slid in. (The spinner is a view
     * animation, which runs only while the window draws, and Robolectric does not draw it.)
     */
    private static void pullDown(SwipeRefreshLayout refresh) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so a later check that it turned off shows the refresh
        // finished.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void listShowsAnnouncementsWithImagesRefreshesAndFeedsTheWidget() throws Exception {
        // The first announcement is HTML with a paragraph and an image on the server, the second
        // is plain text, and the image element supplies the file behind the img tag.
        signIn("<property><announcement title='Pool opens'><![CDATA[<p>Saturday at 9.</p>"
                + "<img src='http://127.0.0.1:8765/images/pool.png'>]]></announcement>"
                + "<announcement title='Garage cleaning'>Move your car.</announcement>"
                + "<image name='pool.png'>" + PNG + "</image></property>");
        PropertyAnnouncementFragment fragment = showAnnouncements();

        View first = announcement(fragment, 0);
        assertEquals("Pool opens", title(first));
        // trim drops the line breaks that paragraph markup leaves around the text.
        assertEquals("Saturday at 9.", ((TextView) first.findViewById(R.id.lbl_view_bulletin_board_post_content)).getText().toString().trim());
        ViewPager photos = first.findViewById(R.id.pager_view_bullet_board_post_images);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // The pager gains its single page only when the image download finishes, so the test polls
        // for a page with a drawable.
        TestSupport.waitFor(() -> photos.getChildCount() == 1 && ((ImageView) photos.getChildAt(0)).getDrawable() != null);
        View second = announcement(fragment, 1);
        // An announcement with no image hides the pager rather than showing an empty one.
        assertEquals(View.GONE, second.findViewById(R.id.pager_view_bullet_board_post_images).getVisibility());

        // A new announcement appears after a pull, and the spinner stops.
        Element property = (Element) mServer.residentNamed("ann").getElementsByTagName("property").item(0);
        Element news = mServer.getData().createElement("announcement");
        news.setAttribute("title", "Gym closed");
        // Inserted as the property's first child, so the reloaded list shows it in row 0.
        property.insertBefore(news, property.getFirstChild());
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh_fragment_bulletin_board_view_container);
        pullDown(refresh);
        RecyclerView list = refresh.findViewById(R.id.container_fragment_bulletin_board_content);
        // Both conditions are needed: the new title proves the reload happened, and the spinner
        // proves the listener stopped it.
        TestSupport.waitFor(() -> title(list.getChildAt(0)).equals("Gym closed") && !refresh.isRefreshing());

        // The widget's announcement row now shows the first title.
        WidgetProvider.WidgetRemoteViewsFactory rows = new WidgetProvider.WidgetRemoteViewsFactory(mContext, null);
        assertEquals(3, rows.getCount());
        assertEquals("Gym closed", rowText(rows, 1, R.id.lbl_list_item_widget_message));

        // A failed refresh empties the list and the rows drawn for it.
        mServer.residentNamed("ann").setAttribute("password", "changed");
        pullDown(refresh);
        TestSupport.waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void emptyPropertyShowsTheEmptyMessage() throws Exception {
        // A property with no announcements, so the fetch succeeds but returns an empty list.
        signIn("<property/>");
        PropertyAnnouncementFragment fragment = showAnnouncements();
        TextView message = fragment.getView().findViewById(R.id.lbl_fragment_bulletin_board_view_messages);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(mContext.getString(R.string.property_announcements_empty), message.getText().toString());
        // The screen's title alone shows in the bar.
        ActionBar bar = mActivity.getSupportActionBar();
        assertEquals(mContext.getString(R.string.menu_property_announcements), ((TextView) bar.getCustomView()).getText().toString());
        // The title comes from the custom view, and the bar's own title flag is off.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    public void serverErrorShowsTheSnackbar() throws Exception {
        signIn("<property/>");
        // The password changes elsewhere after this sign-in.
        mServer.residentNamed("ann").setAttribute("password", "changed");
        showAnnouncements();
        TestSupport.waitFor(() -> hasText(mActivity.getWindow().getDecorView(), mContext.getString(R.string.err_msg_login_invalid_credentials)));
    }

    @Test
    public void thirdPartyLinkAsksBeforeOpening() throws Exception {
        // The linkWarning attributes supply the dialog's message and button labels, and the body
        // begins with the link so a touch on the first character lands on it.
        signIn("<property linkWarning='true' linkWarningMessage='You are leaving the app.' linkWarningContinue='Continue' "
                + "linkWarningCancel='Stay'><announcement title='Rules'>" + LINK + " has the rules.</announcement></property>");
        TextView message = announcement(showAnnouncements(), 0).findViewById(R.id.lbl_view_bulletin_board_post_content);

        // A finger on the first character, where the link starts.
        long now = SystemClock.uptimeMillis();
        // A down and up at pixel (1,1) make a tap on the text's start; idling the looper then runs
        // the click work that shows the dialog.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("You are leaving the app.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started before the resident confirms.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
    }

    private int addWidget() {
        // Returns the new widget id; the shadow inflates R.layout.widget and runs the provider's
        // update for it.
        return shadowOf(AppWidgetManager.getInstance(mContext)).createWidget(WidgetProvider.class, R.layout.widget);
    }

    private static String rowText(WidgetProvider.WidgetRemoteViewsFactory rows, int position, int id) {
        // Inflates the row's RemoteViews into a real view under a throwaway FrameLayout so that
        // its TextView can be read.
        View row = rows.getViewAt(position).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetAsksToSignInWithoutStoredCredentials() {
        View widget = shadowOf(AppWidgetManager.getInstance(mContext)).getViewFor(addWidget());
        // With no stored credentials the widget shows its login section and hides its list.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.section_widget_login).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.list_widget).getVisibility());
    }

    /**
     * Adds the widget, then signs in, which stores the widget's credentials and runs its update
     * from an Activity, and returns its rows once the fetch has shown them.
     */
    private WidgetProvider.WidgetRemoteViewsFactory fetchWidget(String hidePayments) throws Exception {
        // The widget is added before signing in, so the update that the sign-in triggers reaches
        // it.
        mWidget = shadowOf(AppWidgetManager.getInstance(mContext)).getViewFor(addWidget());
        signIn("<property currency='USD' hidePayments='" + hidePayments + "'><announcement title='Pool opens'>Saturday.</announcement>"
                + "<event date='" + LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("M/d/yyyy")) + "'>Barbecue</event></property>");
        TestSupport.waitFor(() -> mWidget.findViewById(R.id.list_widget).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mWidget.findViewById(R.id.section_widget_login).getVisibility());
        WidgetProvider.WidgetRemoteViewsFactory rows = new WidgetProvider.WidgetRemoteViewsFactory(mContext, null);
        // While the fetch is pending, the last row's message starts with "Loading"; the test waits
        // until real data replaces it.
        TestSupport.waitFor(() -> rows.getCount() > 0 && !rowText(rows, rows.getCount() - 1, R.id.lbl_list_item_widget_message).startsWith("Loading"));
        return rows;
    }

    @Test
    public void widgetShowsBalanceAnnouncementAndNextEventAfterFetch() throws Exception {
        WidgetProvider.WidgetRemoteViewsFactory rows = fetchWidget("false");
        assertEquals(3, rows.getCount());
        assertEquals("$1,250.00", rowText(rows, 0, R.id.lbl_list_item_widget_message));
        assertEquals("Pool opens", rowText(rows, 1, R.id.lbl_list_item_widget_message));
        assertEquals("Barbecue", rowText(rows, 2, R.id.lbl_list_item_widget_message));
        // With an event, the row title carries the event's short month and day in parentheses.
        assertEquals("Next event (" + LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("MMM d")) + ")",
                rowText(rows, 2, R.id.lbl_list_item_widget_title));
        // A tap on a row opens the sign-in screen through the list's intent template.
        PendingIntent tap = (PendingIntent) mWidget.findViewById(R.id.list_widget).getTag();
        assertEquals(LoginActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

        // The drawer header's logout brings back the login prompt.
        Robolectric.buildActivity(HomeActivity.class).setup().get().onBackPressed();
        // The widget shows its login section again once the resident signs out.
        assertEquals(View.VISIBLE, mWidget.findViewById(R.id.section_widget_login).getVisibility());
        // The next resident's own rows: no balance, announcement or event, and no date in the title.
        Element bob = (Element) mServer.residentNamed("ann").cloneNode(true);
        bob.setAttribute("username", "bob");
        bob.setAttribute("balance", "0");
        // Clearing the text content removes the cloned announcement and event but keeps the
        // property's attributes, so currency stays USD and payments stay shown.
        bob.getElementsByTagName("property").item(0).setTextContent("");
        mServer.getData().getDocumentElement().appendChild(bob);
        logIn("bob");
        TestSupport.waitFor(() -> mWidget.findViewById(R.id.list_widget).getVisibility() == View.VISIBLE);
        // The same factory now returns bob's rows, so it reads the stored data each time a row is
        // drawn rather than holding it. A balance of 0 shows as "$0.00".
        assertEquals("$0.00", rowText(rows, 0, R.id.lbl_list_item_widget_message));
        assertEquals(mContext.getString(R.string.widget_announcement_none), rowText(rows, 1, R.id.lbl_list_item_widget_message));
        assertEquals(mContext.getString(R.string.widget_event_none), rowText(rows, 2, R.id.lbl_list_item_widget_message));
        assertEquals(mContext.getString(R.string.widget_event), rowText(rows, 2, R.id.lbl_list_item_widget_title));
        // A profile switch whose fetch fails (no server) brings back the login prompt.
        mServer.stop();
        // Selecting the profile starts a new fetch, which fails because the server is down, and
        // the widget returns to the login prompt.
        LoginActivity.selectProfile(mActivity, Common.getResidentProfile(mActivity));
        TestSupport.waitFor(() -> mWidget.findViewById(R.id.section_widget_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void widgetDropsTheBalanceRowWhenPaymentsAreHidden() throws Exception {
        WidgetProvider.WidgetRemoteViewsFactory rows = fetchWidget("true");
        // Hiding payments removes the balance row, so the announcement moves to row 0 and the
        // event to row 1.
        assertEquals(2, rows.getCount());
        assertEquals("Pool opens", rowText(rows, 0, R.id.lbl_list_item_widget_message));
        assertEquals("Barbecue", rowText(rows, 1, R.id.lbl_list_item_widget_message));
    }
}
