/*
 * Builds the app's side navigation drawer. The top is a header with switch-profile, logout and
 * day/night buttons; below it sits an expandable two-level list of menu links. Menu data comes in
 * through setMenuItems and setCustomPages and takes effect in initView. initView calls
 * getMenuLinks, which turns server menu entries into GridLink trees through GetLinkForKey and
 * GetCustomPageLinkForId, or falls back to the fixed tree of getDefaultMenuLinks when no entries
 * are set. initView then appends the profile's resident services, binds the tree to an
 * ExpandableListView through an inline adapter, and passes taps on leaf rows to the single
 * MenuLinkListener. Entries appear or disappear according to ResidentProfile feature flags, so the
 * same menu data gives different trees for different profiles.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.MenuItemData;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentService;
import com.evremex.systems.rentcafe.resident.alfuttaim.controls.IconTextView;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Translator;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.CheckScanDepositSummaryFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.CheckScanInstructionsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergeAuthorizedGuestsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergeAwayNoticesFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergeKeysFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergePackagesFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergePreferenceFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergeReservationStepOneFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ConciergeReservationsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.CustomPageFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.FingerprintActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.InformationActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.InspectionHomeFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PaymentAccountsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PaymentAutopayStartFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PaymentBalanceFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PaymentMakeOneTimeActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PaymentRecentActivityFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ProfileFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ProfileSelectionActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyAnnouncementFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyEventsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyFAQFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyMeetTheTeamFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyNotificationsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyRSVPsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PropertyResAdvocacyStepOneFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.PushNotificationSettingsFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.RequestNewFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.RequestNewStep1Fragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.SmartHomeFragment;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CustomNavigationView extends RelativeLayout {
    /**
     * Extras key under which a link stores the integer request code its screen should be started
     * with. The values 4, 7, 10, 11 and 12 are put under it in this class but never read back
     * here; only the receiver of the listener callback can use them.
     */
    public static final String START_ACTIVITY_FOR_RESULT_CODE = "KEY_START_ACTIVITY_FOR_RESULT_CODE";
    /**
     * Server-supplied menu entries, set through setMenuItems. While this is null or empty,
     * getMenuLinks builds the default menu instead.
     */
    protected ArrayList<MenuItemData> mMenuItems;
    /**
     * Pages listed under the default menu's more section and searched by id in the instance
     * GetCustomPageLinkForId. setCustomPages turns null into an empty list, and
     * getDefaultMenuLinks does the same if the field is still null.
     */
    protected ArrayList<CustomPage> mCustomPages;
    /**
     * Receives every tapped leaf link and the switch-profile link. While it is null, those taps
     * are consumed and nothing opens.
     */
    protected MenuLinkListener mMenuLinkListener = null;
    /**
     * Created fresh on each initView. It stays null until the first call, which collapseMenu
     * checks before touching it.
     */
    protected ExpandableListView mListView;
    /**
     * Public so outside code can reach the adapter. Each initView replaces it with a new instance
     * that reads its groups from the mLinks list of that moment.
     */
    public ExpandableListAdapter mAdapter;
    /**
     * Container inside the inflated header that holds the list view. initView empties it before
     * adding a new list, so repeated calls never stack lists.
     */
    protected LinearLayout mListContainer;
    protected RelativeLayout mHeader;
    /**
     * Set from the constructor context when that context is an Activity, or later through
     * setActivity. It is used for the profile lookup, translation, the back press and the
     * recreate, and each header click handler skips its work while it is null.
     */
    protected Activity mActivity = null;
    protected Context mContext;
    /**
     * Top-level links, one per group row. Group positions reported by the list view index straight
     * into this list, both in the adapter and in the click handlers.
     */
    protected ArrayList<GridLink> mLinks;

    /**
     * Views created in code get no XML attributes. Like the inflation path, they end in the
     * three-argument constructor.
     */
    public CustomNavigationView(Context context){
        this(context, null);
    }
    public CustomNavigationView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    /**
     * Constructor that both shorter ones delegate to. It inflates the header and wires the three
     * header buttons; the menu list itself is only built later by initView.
     */
    public CustomNavigationView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        // A context that is not itself an Activity, such as a wrapped one, leaves mActivity null
        // until setActivity is called. The logout and theme buttons then do nothing.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // mMenuItems is always still null at this point, so this builds the default menu from the
        // resident profile. That means a resident profile must already be available when the view
        // is created; initView replaces this list later.
        mLinks = getMenuLinks(mMenuItems);
        // Inflated with attachToRoot false so the returned view is the header itself and can be
        // cast to RelativeLayout; it is attached explicitly a few steps below.
        mHeader = (RelativeLayout) inflater.inflate(R.layout.drawer_nav_header, this, false);

        // The list container lives inside the header layout, so the buttons and the menu list form
        // one inflated tree added as a single child.
        mListContainer = mHeader.findViewById(R.id.container_drawer_nav_header_list);
        addView(mHeader);

        // A positive white-label company or property id hides the header title label. When both
        // ids are zero or negative, the label stays visible.
        boolean shouldHideLabel = Common.getWhiteLabelCompany() > 0 || Common.getWhiteLabelProperty() > 0;
        mHeader.findViewById(R.id.lbl_drawer_nav_header_title).setVisibility(shouldHideLabel ? GONE : VISIBLE);

        // The switch-profile tap starts nothing itself. It builds a GridLink to
        // ProfileSelectionActivity, with include_res_profiles true and request code 4, and sends
        // it through the listener like any menu tap, so the host handles it the same way.
        mHeader.findViewById(R.id.img_drawer_nav_header_switch_profile).setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putBoolean("include_res_profiles", true);
            extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 4);
            GridLink link = new GridLink("Switch Profile", ProfileSelectionActivity.class, extras, null, getContext().getString(R.string.acc_id_menu_button_profiles));
            if (mMenuLinkListener == null) return;
            mMenuLinkListener.onMenuItemClicked(link);
        });
        // Logout gets a spoken description in every build; QA builds overwrite it below with a
        // fixed accessibility id.
        View logoutView = mHeader.findViewById(R.id.img_drawer_nav_header_logout);
        logoutView.setContentDescription(context.getString(R.string.acc_id_navigation_logout));
        // Logout only forwards a back press to the hosting activity, which decides what leaving
        // means. Without an activity the tap does nothing.
        logoutView.setOnClickListener(v -> {
            if (mActivity != null) mActivity.onBackPressed();
        });
        // Sets its own match-parent params so the drawer fills its parent even when it was created
        // in code without any params.
        setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // QA builds give both header buttons fixed accessibility ids that tests can look up. Other
        // builds give the switch button a spoken description, and logout keeps the one set above.
        if (Common.IS_QA) {
            mHeader.findViewById(R.id.img_drawer_nav_header_switch_profile).setContentDescription(getContext().getString(R.string.acc_id_menu_button_profiles));
            mHeader.findViewById(R.id.img_drawer_nav_header_logout).setContentDescription(getContext().getString(R.string.acc_id_menu_button_logout));
        } else {
            mHeader.findViewById(R.id.img_drawer_nav_header_switch_profile).setContentDescription(getContext().getString(R.string.acc_id_navigation_profile_switch));
        }
        // The theme button is made visible in every build, whatever the layout file says.
        ImageView nightModeImageView = mHeader.findViewById(R.id.img_drawer_nav_header_night);
        nightModeImageView.setVisibility(VISIBLE);
        // The icon shows the mode a tap switches to: the day icon while night mode is on, the
        // night icon otherwise.
        nightModeImageView.setImageResource(Common.isNightMode(mActivity) ? R.drawable.ic_day : R.drawable.ic_night);
        nightModeImageView.setContentDescription(context.getString(R.string.acc_id_navigation_theme_switch));
        // Changing the stored mode alone would leave the open screen in the old theme, so the
        // activity is recreated right after the toggle. Recreating the activity rebuilds its
        // views, and the new icon then reflects the new mode.
        nightModeImageView.setOnClickListener(view -> {
            if (mActivity != null) {
                Common.toggleDayNightMode(mActivity);
                mActivity.recreate();
            }
        });
    }

    /**
     * Stores the reference only, without copying; nothing is rebuilt until initView runs, so this
     * must be called before it.
     */
    public void setMenuItems(ArrayList<MenuItemData> menuItems) {
        mMenuItems = menuItems;
    }

    public void setMenuLinkListener(MenuLinkListener listener) {
        mMenuLinkListener = listener;
    }

    /**
     * Null becomes an empty list so later size checks need no null test. Like setMenuItems, the
     * pages affect the list only at the next initView.
     */
    public void setCustomPages(ArrayList<CustomPage> customPages) {
        if (customPages == null) {
            customPages = new ArrayList<>();
        }
        mCustomPages = customPages;
    }

    /**
     * One menu entry. A group holds its children in mSubOptions; a leaf opens an activity class
     * with extras, fires a ready intent, or carries an external url. hasOptions tells groups from
     * leaves, and the listener decides how to act on the other fields.
     */
    public static class GridLink {
        String mTitle;
        Class<?> mActivityClass;
        Intent mIntent;
        Bundle mExtras;
        ArrayList<GridLink> mSubOptions;
        /**
         * Drawable resource id. The two leaf constructors replace a missing icon with the circle
         * outline, and getChildView then draws that icon smaller.
         */
        Integer mIcon;
        String mContentDescription;
        /**
         * Set directly by the code that builds browser-intent links, together with
         * mExternalLinkUrl; no constructor sets it, so it is false for every other link.
         */
        boolean mIsExternalLink;
        String mExternalLinkUrl;

        /**
         * Group constructor. It keeps the passed children list as is, so later adds to that list
         * show up in the group. The icon is stored as given, and intent and external flag stay
         * unset.
         */
        GridLink(String title, ArrayList<GridLink> subOptions, Integer icon, String contentDescription) {
            mTitle = title;
            mSubOptions = subOptions;
            mExtras = null;
            mActivityClass = null;
            mIcon = icon;
            mContentDescription = contentDescription;
        }

        /**
         * Leaf constructor for an activity screen. A null activity class still gives a leaf with
         * no target, as the property review, new-section and services-group entries show. The
         * children list starts empty, so hasOptions stays false until something is added.
         */
        public GridLink(String title, Class<?> activityClass, Bundle extras, Integer icon, String contentDescription) {
            mTitle = title;
            mActivityClass = activityClass;
            mExtras = extras;
            mSubOptions = new ArrayList<>();
            mIcon = icon;
            if (icon == null) {
                mIcon = R.drawable.ic_circle_outline;
            }
            mContentDescription = contentDescription;
        }

        /**
         * Leaf constructor for a ready intent, used for browser links. An icon of 0 means none and
         * becomes the circle outline.
         */
        public GridLink(String title, Intent intent, int icon, String contentDescription) {
            mTitle = title;
            mActivityClass = null;
            mExtras = null;
            mSubOptions = new ArrayList<>();
            mIcon = icon == 0 ? R.drawable.ic_circle_outline : icon;
            mContentDescription = contentDescription;
            mIntent = intent;
        }

        /**
         * Group test used by the adapter and both click handlers: it is true as soon as one child
         * is in the list. The list must not be null, which every constructor call here ensures.
         */
        boolean hasOptions() {
            return mSubOptions.size() > 0;
        }

        public String getTitle() {
            return mTitle;
        }

        public Class<?> getActivityClass() {
            return mActivityClass;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public ArrayList<GridLink> getSubOptions() {
            return mSubOptions;
        }

        public String getContentDescription() {
            return mContentDescription;
        }

        /**
         * Counts every descendant, not only direct children, by recursing into each child that has
         * children of its own. Example: two children, one of which holds three, give 2 + 3 = 5.
         * The adapter only compares the result with zero to show or hide the arrow, and
         * getMenuLinks uses it to spot an empty more group.
         */
        public int getChildCount() {
            int size = 0;
            for (GridLink link : getSubOptions()) {
                ++size;
                if (link.hasOptions()) {
                    size += link.getChildCount();
                }
            }
            return size;
        }

        public Integer getIcon() {
            return mIcon;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public boolean isExternalLink() {
            return mIsExternalLink;
        }

        public String getExternalLinkUrl() {
            return mExternalLinkUrl;
        }
    }

    /**
     * Single callback for taps on leaf rows, on group rows without children, and on the
     * switch-profile button. Group rows that have children only expand or collapse and never reach
     * it.
     */
    public interface MenuLinkListener {
        void onMenuItemClicked(GridLink link);
    }

    /**
     * Builds the visible menu. Call it after setMenuItems, setCustomPages and, when needed,
     * setActivity, and again whenever they change. It rebuilds mLinks from the stored menu items,
     * appends the resident services, binds a fresh adapter and click handlers to a new list view,
     * and puts that view in the header container.
     */
    public void initView() {
        // Drops the list from a previous call so each call leaves exactly one list in the
        // container.
        mListContainer.removeAllViews();
        mLinks = getMenuLinks(mMenuItems);
        mListView = new ExpandableListView(mContext);
        // The built-in indicators, child divider and divider height are cleared because the rows
        // draw their own arrow and spacing.
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        mListView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);

        // The profile is looked up through the activity, and its services are read directly, so a
        // profile must exist by the time initView runs.
        ResidentProfile profile = Common.getResidentProfile(mActivity);

        // A null or empty service list adds nothing. Otherwise each service becomes a leaf link,
        // placed either under a Resident Shield group or straight on the top level after the menu
        // links.
        if (profile.getServices() != null && profile.getServices().size() > 0) {
            // Uses the activity-leaf constructor with a null class, so the group starts with an
            // empty children list that the loop fills. Its title is translated, while its
            // accessibility id stays untranslated.
            GridLink servicesGroup = new GridLink(Translator.translateContent(mActivity, "Resident Shield"), null, null, R.drawable.ic_lights_on, "Resident Shield");
            int serviceIndex = 0;
            Intent browserIntent;
            for (ResidentService service : profile.getServices()) {
                GridLink serviceLink = null;

                // Services outside the RentCafe domain, or set to display externally, open in the browser
                if (service.getDisplayMethod() == 2 || !Common.doesLinkContainRcDomain(service.getUrl())) {
                    browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(service.getUrl()));
                    // The accessibility id is numbered mLinks.size() + serviceIndex, and
                    // mLinks grows whenever a service is added at the top level. Example: with 6
                    // links, a top-level service 0 gets 6 and makes the size 7, so service 1 gets
                    // 7 + 1 = 8.
                    serviceLink = new GridLink(Translator.translateContent((Activity) getContext(), service.getCaption()), browserIntent, R.drawable.ic_circle_outline, String.format(mActivity.getString(R.string.acc_id_menu_more_item), mLinks.size() + serviceIndex));
                    // Marked external, with the raw url kept, so the listener can tell a browser
                    // link from an in-app screen.
                    serviceLink.mIsExternalLink = true;
                    serviceLink.mExternalLinkUrl = service.getUrl();
                } else {
                    // In-app services open CustomPageFragment inside BlankActivity. The CustomPage
                    // is built on the spot from the caption and url, and isDeepLink is false, so
                    // unlike custom pages no deepLink extra is added.
                    CustomPage page = new CustomPage();
                    page.setCaption(service.getCaption());
                    page.setUrl(service.getUrl());
                    page.setIsDeepLink(false);
                    Bundle extras = new Bundle();
                    extras.putString("bundle_key_fragment_title", service.getCaption());
                    extras.putString("bundle_key_start_with_fragment_name", CustomPageFragment.class.getCanonicalName());
                    Bundle args = new Bundle();
                    args.putSerializable("custom_page_detail", page);
                    extras.putBundle("bundle_key_start_fragment_with_args", args);
                    // Numbered the same way as the browser branch, so a service's accessibility id
                    // does not depend on how it opens.
                    serviceLink = new GridLink(Translator.translateContent((Activity) getContext(), service.getCaption()), BlankActivity.class, extras, R.drawable.ic_circle_outline, String.format(mActivity.getString(R.string.acc_id_menu_more_item), mLinks.size() + serviceIndex));
                }

                // Menu option 1 puts the service under the group. Any other value appends it to
                // the top level after the menu links, in service order.
                if (service.getMenuOption() == 1) {
                    servicesGroup.mSubOptions.add(serviceLink);
                }
                else {
                    mLinks.add(serviceLink);
                }
                // Counts every service, grouped or not. A grouped service raises the next
                // accessibility number by one; a top-level one raises it by two, because it also
                // grows mLinks.
                ++serviceIndex;
            }
            // The services group is appended last, and only when a service went under it: an
            // empty one would be a row that does nothing when tapped.
            if (servicesGroup.hasOptions())
                mLinks.add(servicesGroup);
        }

        // One params object is shared by every row view, so each row spans the list width and
        // takes the height of its content.
        final ViewGroup.LayoutParams exListLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inline two-level adapter over the top-level links. Each link is a group and its direct
        // children are its child rows; grandchildren are never shown as rows and only count toward
        // the arrow test.
        mAdapter = new BaseExpandableListAdapter() {
            // Captures the current list object, so later adds to mLinks still appear here because
            // it is the same list. A later initView assigns a new list to mLinks and gives a new
            // adapter that list.
            final ArrayList<GridLink> mOptions = mLinks;
            @Override
            public int getGroupCount() {
                return mOptions.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return mOptions.get(groupPosition).getSubOptions().size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                // Returns the children list rather than the link itself; nothing in this class
                // reads group objects back.
                return mOptions.get(groupPosition).getSubOptions();
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return mOptions.get(groupPosition).getSubOptions().get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Ids are plain positions and hasStableIds is false, so the list view does not
                // rely on them to track rows across data changes.
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                IconTextView view = null;
                // Both row kinds are IconTextView, so a recycled view can always be cast back.
                if (convertView == null) {
                    view = new IconTextView(mContext);
                } else {
                    view = (IconTextView) convertView;
                }
                final GridLink option = mOptions.get(groupPosition);
                RelativeLayout layout = new RelativeLayout(getContext());
                layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setHeaderText(option.getTitle());
                // Padding is two tile paddings at the sides and one at top and bottom, and the
                // icon is a square four tile paddings wide. Example: with an 8 px tile padding,
                // the sides get 16 px, top and bottom 8 px, and the icon is 32 by 32 px.
                view.setPadding(getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 2,
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding),
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 2,
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding));
                view.getImageView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 4;
                view.getImageView().getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 4;
                view.setLayoutParams(exListLP);
                view.getImageView().setVisibility(VISIBLE);
                view.setSubTextVisible(GONE);
                view.setLinkTextVisible(GONE);
                // The selected state follows expansion, so any state-based drawables on the row
                // mark the open group.
                view.setSelected(isExpanded);
                // QA builds use the fixed accessibility id. Other builds speak the title and add
                // expanded or collapsed only for rows that have children.
                if (Common.IS_QA) {
                    view.setContentDescription(option.mContentDescription);
                }
                else{
                    String title = option.getTitle();
                    // Reads the list view's own expansion state for this group to choose the
                    // spoken suffix.
                    if (option.hasOptions()) {
                        title += mListView.isGroupExpanded(groupPosition) ? " expanded" : " collapsed";
                    }
                    view.setContentDescription(title);
                }
                view.getHeader().setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.c_text_color_base));
                if (option.getIcon() != null) {
                    view.setIcon(option.getIcon(), ColorManager.getInstance().getColor(mContext, R.color.tertiary));
                }
                view.setBackgroundColor(Color.TRANSPARENT);
                // Recycled group views keep the arrow added on their first bind. The tag lookup
                // stops each rebind from adding another ImageView; its image follows the expansion
                // on every bind.
                if (view.findViewWithTag("groupIcon") == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = getResources().getDimensionPixelSize(R.dimen.icon_menu_group);
                    params.width = getResources().getDimensionPixelSize(R.dimen.icon_menu_group);
                    params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    ImageView icon = new ImageView(getContext());
                    icon.setTag("groupIcon");

                    view.addView(icon, params);
                }
                // The arrow points up for an open group and down for a closed one, tinted with the
                // light color.
                Drawable dr = ContextCompat.getDrawable(getContext(), isExpanded ? R.drawable.ic_action_up : R.drawable.ic_action_down);
                dr.setTint(ColorManager.getInstance().getColor(getContext(), R.color.c_light));
                ((ImageView) view.findViewWithTag("groupIcon")).setImageDrawable(dr);
                // Groups without descendants hide the arrow with INVISIBLE rather than GONE, so it
                // still takes up space and the row keeps its layout.
                view.findViewWithTag("groupIcon").setVisibility(option.getChildCount() > 0 ? VISIBLE : INVISIBLE);
                return view;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                IconTextView view = null;
                if (convertView == null) {
                    view = new IconTextView(mContext);
                } else {
                    view = (IconTextView) convertView;
                }
                final GridLink link = mOptions.get(groupPosition).getSubOptions().get(childPosition);
                view.setHeaderText(link.getTitle());
                view.setPadding(getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 6,
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding),
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 2,
                        getResources().getDimensionPixelSize(R.dimen.tile_home_padding));
                view.getImageView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 4;
                view.getImageView().getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 4;
                view.getImageView().setVisibility(VISIBLE);
                view.setLayoutParams(exListLP);
                view.setSubTextVisible(GONE);
                view.setLinkTextVisible(GONE);
                // Only QA builds set a description on child rows.
                if (Common.IS_QA) {
                    view.setContentDescription(link.mContentDescription);
                }
                view.getHeader().setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.c_text_color_base));

                // Links without their own icon carry the circle outline, which is drawn at half
                // size (two tile paddings) with double vertical padding. Example: an 8 px tile
                // padding gives a 16 px circle, 48 px on the left and 16 px top, right and bottom.
                if (link.getIcon() == R.drawable.ic_circle_outline) {
                    int circleOptionPadding = getResources().getDimensionPixelSize(R.dimen.tile_home_padding);
                    view.getImageView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 2;
                    view.getImageView().getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.tile_home_padding) * 2;
                    view.setPadding(circleOptionPadding * 6, circleOptionPadding * 2, circleOptionPadding * 2, circleOptionPadding * 2);
                }

                view.setIcon(link.getIcon(), ColorManager.getInstance().getColor(mContext, R.color.tertiary));
                view.setBackgroundColor(Color.TRANSPARENT);

                return view;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        mListView.setAdapter(mAdapter);

        // A child tap finds its link through mLinks, the same list the adapter was built on, and
        // hands it to the listener. The handler returns true whether or not a listener is set, so
        // the list view does no further handling.
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            GridLink link = mLinks.get(groupPosition);
            // The hasOptions test keeps a group without children from being indexed. The list view
            // only reports taps on children that exist, so in practice the child link is picked.
            if (childPosition >= 0 && link.hasOptions()) {
                link = link.getSubOptions().get(childPosition);
            }
            if (mMenuLinkListener == null) return true;
            mMenuLinkListener.onMenuItemClicked(link);
            return true;
        });

        // A tap on a row with children returns false, which lets the list view expand or collapse
        // the group. A row without children acts as a leaf: it goes to the listener and returns
        // true, so nothing expands.
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            GridLink link = mLinks.get(groupPosition);
            if (link.hasOptions()) {
                // The state is read before the list view toggles it, so the words describe the
                // state after the tap: a collapsed group is announced as expanded.
                String status = parent.isGroupExpanded(groupPosition) ? " collapsed" : " expanded";
                if (!Common.IS_QA) {
                    // Turns the group's flat position into an index among the list view's visible
                    // child views. Example: group 3, with group 1 open and showing two children,
                    // sits at flat position 5; with the first visible row at 1 this is child 4. An
                    // off-screen row gives null and is skipped.
                    View expandView = parent.getChildAt(parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)) - parent.getFirstVisiblePosition());
                    if (expandView != null) expandView.setContentDescription(link.getTitle() + status);
                }
                return false;
            } else {
                if (mMenuLinkListener == null) return true;
                mMenuLinkListener.onMenuItemClicked(link);
            }
            return true;
        });
        // Added with match-parent params to the container inside the header, so the list fills the
        // space the header layout gives it.
        mListContainer.addView(mListView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only when hosted by HomeActivity: the switch-profile button shows when there is more
        // than one resident profile to choose from and is hidden otherwise. In other activities it
        // keeps its visibility from the layout.
        if (mHeader != null && mActivity instanceof HomeActivity) {
            mHeader.findViewById(R.id.img_drawer_nav_header_switch_profile).setVisibility(((HomeActivity)mActivity).mResidentProfiles.size() > 1 ? VISIBLE : GONE);
        }
    }
    /**
     * Replaces the activity used for the profile, translation, the back press and the theme
     * switch. Call it before initView when the view was created with a context that is not an
     * Activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Maps an icon name from menu data to a drawable id in this app's package. It returns 0 for a
     * null context, a null or empty name, or a name with no matching drawable, and callers replace
     * 0 with the circle outline.
     */
    public static int GetResourceForIconKey(Context context, String key) {
        if (context == null || key == null || key.length() == 0) {
            return 0;
        }

        // A .png suffix is cut off before the lookup. Example: ic_home.png looks up ic_home.
        if (key.contains(".png")) {
            key = key.split(".png")[0];
        }
        return context.getResources().getIdentifier(key, "drawable", context.getPackageName());
    }

    /**
     * Instance shortcut that searches this view's own custom pages. The Long is unboxed when
     * passed on, so it must not be null.
     */
    public GridLink GetCustomPageLinkForId(Long objectPointer, String icon, String caption) {
        return GetCustomPageLinkForId(getContext(), mCustomPages, objectPointer, icon, caption);
    }

    /**
     * Finds the custom page whose hmy equals objectPointer and wraps it in a link; the first match
     * wins. It returns null when the list is null or empty or nothing matches. The caption is
     * translated, and the accessibility id is numbered with objectPointer.
     */
    public static GridLink GetCustomPageLinkForId(Context context, ArrayList<CustomPage> customPages, long objectPointer, String icon, String caption) {
        // The icon is resolved before the search, and an unknown icon name falls back to the
        // circle outline.
        int iconResourceId = GetResourceForIconKey(context, icon);
        if (iconResourceId == 0) {
            iconResourceId = R.drawable.ic_circle_outline;
        }
        if (customPages == null || customPages.size() <= 0) return null;
        CustomPage seekingPage = null;
        for (int i = 0; i < customPages.size(); ++i) {
            if (customPages.get(i).getHmy() != objectPointer) continue;
            seekingPage = customPages.get(i);
            break;
        }
        if (seekingPage == null) return null;

        // Deep links, custom pages and RentCafe-hosted urls open in the app; other urls open in the browser
        if (seekingPage.isDeepLink() || (seekingPage.getType() == CustomPage.CustomPageType.CustomPage || seekingPage.getUrl() == null || seekingPage.getUrl().length() <= 0 || (!seekingPage.getUrl().contains("preview.rentcafe") && Common.doesLinkContainRcDomain(seekingPage.getUrl())))) {
            // In-app pages open CustomPageFragment in BlankActivity with the page put in the
            // fragment args as a Serializable. Deep links also get the deepLink flag.
            Bundle extras = new Bundle();
            if (seekingPage.isDeepLink()) {
                extras.putBoolean("deepLink", true);
            }
            extras.putString("bundle_key_fragment_title", caption);
            extras.putString("bundle_key_start_with_fragment_name", CustomPageFragment.class.getCanonicalName());
            Bundle args = new Bundle();
            args.putSerializable("custom_page_detail", seekingPage);
            extras.putBundle("bundle_key_start_fragment_with_args", args);
            return new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, String.format(context.getString(R.string.acc_id_menu_more_item), objectPointer));
        }

        // Reached by pages that are not deep links and not of the CustomPage type, with a
        // non-empty url that contains preview.rentcafe or lies outside the RentCafe domain. They
        // become a browser intent marked external, with the raw url kept.
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(seekingPage.getUrl()));
        GridLink link = new GridLink(Translator.translateContent((Activity) context, caption), browserIntent, iconResourceId, String.format(context.getString(R.string.acc_id_menu_more_item), objectPointer));
        link.mIsExternalLink = true;
        link.mExternalLinkUrl = seekingPage.getUrl();
        return link;
    }

    /**
     * Turns one server menu entry into a link by its key, matched without regard to case. It
     * returns null when the profile hides that feature, the key is unknown, or the entry is not
     * supported. Section keys such as menu_payments or menu_concierge become empty groups that
     * getMenuLinks fills; all other keys become leaves. A leaf uses the entry's caption, run
     * through translateMenuItem, when present, the built-in string otherwise, and translates that
     * again as content. The context must be an Activity, because it is cast for translation.
     */
    public static GridLink GetLinkForKey(Context context, ResidentProfile profile, MenuItemData data, boolean keepSubItemIcon)
    {
        GridLink newLink = null;
        // Payment rules shared by the payment keys. Everything is hidden on maintenance-only
        // portals or when the payment section is off. One-time payment needs at least one one-time
        // method or third-party payment, and autopay needs at least one recurring method.
        boolean shouldHidePayments = profile.isMaintenanceOnlyPortal() || profile.hidePaymentSection();
        boolean shouldEnableOneTimePayment = !profile.isMaintenanceOnlyPortal() && !profile.hidePaymentSection() &&
                (profile.isThirdPartyPaymentEnabled()
                        || profile.isOneTimeCreditCardEnabled()
                        || profile.isOneTimeDebitCardEnabled()
                        || profile.isOneTimeAchEnabled());
        boolean shouldEnableRecurringPayment = !profile.isMaintenanceOnlyPortal() && !profile.hidePaymentSection() &&
                (profile.isRecurringAchEnabled()
                        || profile.isRecurringCreditCardEnabled()
                        || profile.isRecurringDebitCardEnabled());

        // These maintenance extras are built on every call but used only by the
        // menu_maintenance_request branch. The new request opens RequestNewStep1Fragment when
        // isUsingVirtuosoForWo is true and RequestNewFragment otherwise, in both cases with the
        // Maintenance request type and request code 11.
        Bundle maintenanceExtras = new Bundle();
        Bundle subArgs = new Bundle();
        subArgs.putString("argument_fragment_type", Common.RequestType.Maintenance.name());
        maintenanceExtras.putString("bundle_straight_to_fragment", profile.isUsingVirtuosoForWo() ? RequestNewStep1Fragment.class.getCanonicalName() : RequestNewFragment.class.getCanonicalName());
        maintenanceExtras.putParcelable("bundle_straight_to_fragment_args", subArgs);
        maintenanceExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);

        // The maintenance history link carries only request code 11 and no fragment name.
        Bundle requestHistoryExtra = new Bundle();
        requestHistoryExtra.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);

        // An unknown or missing icon name falls back to the circle outline.
        int iconResourceId = GetResourceForIconKey(context, data.getIcon());
        if (iconResourceId == 0) {
            iconResourceId = R.drawable.ic_circle_outline;
        }
        // Unless keepSubItemIcon is set, entries with a parent id above 0 use the circle outline
        // whatever their own icon is, and getChildView draws that icon smaller. getMenuLinks
        // always passes false.
        if (!keepSubItemIcon) {
            if (data.getParentId() > 0) {
                iconResourceId = R.drawable.ic_circle_outline;
            }
        }

        // Returns before building anything when payments are hidden, leaving the result null.
        if (data.getKey().equalsIgnoreCase("menu_payments")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments);
            if (shouldHidePayments) return newLink;
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_payment_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_payments_oneTime")) {
            if (shouldHidePayments || !shouldEnableOneTimePayment) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments_one_time);
            Bundle extras = new Bundle();
            extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 10);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), PaymentMakeOneTimeActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_payment_one_time_payment));
        }
        else if (data.getKey().equalsIgnoreCase("menu_payments_autopay")) {
            // Autopay needs payments shown, autopay neither disabled nor hidden, and a recurring
            // method. A non-empty autopay label from the profile replaces the caption, even one
            // sent by the server.
            if (shouldHidePayments || profile.shouldDisableAutopay() || profile.shouldHideAutopay() || !shouldEnableRecurringPayment) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments_auto_pay);
            String autopayLabel = profile.getAutopayLabel() != null && profile.getAutopayLabel().length() > 0 ? profile.getAutopayLabel() : caption;
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PaymentAutopayStartFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, autopayLabel), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_payment_autopay));
        }
        else if (data.getKey().equalsIgnoreCase("menu_payments_balance")) {
            if (shouldHidePayments || profile == null || profile.hideChargeDetails()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments_account_balance);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PaymentBalanceFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_payment_balance));
        }
        else if (data.getKey().equalsIgnoreCase("menu_payments_recentActivity")) {
            if (shouldHidePayments || !profile.shouldShowPaymentRecentActivity()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments_recent_activity);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PaymentRecentActivityFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_payment_recent));
        }
        else if (data.getKey().equalsIgnoreCase("menu_payments_paymentAccounts")) {
            if (shouldHidePayments) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_payments_accounts);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PaymentAccountsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_payment_accounts));
        }
        else if (data.getKey().equalsIgnoreCase("menu_checkscan")) {
            if (!profile.isCheckScanEnabled()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_checkscan);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_payment_checkscan));
        }
        else if (data.getKey().equalsIgnoreCase("menu_checkscan_scan_checks")) {
            if (!profile.isCheckScanEnabled()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_checkscan_scan_checks);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", CheckScanInstructionsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_checkscan_scan_checks));
        }
        else if (data.getKey().equalsIgnoreCase("menu_checkscan_check_deposit_summary")) {
            if (!profile.isCheckScanEnabled()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_checkscan_check_deposit_summary);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", CheckScanDepositSummaryFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_checkscan_deposit_summary));
        }
        else if (data.getKey().equalsIgnoreCase("menu_maintenance")) {
            if (profile.shouldHideMaintenanceRequest() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_wo);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_maintenance_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_maintenance_request")) {
            if (profile.shouldHideMaintenanceRequest() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_wo_new);
            return new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, maintenanceExtras, iconResourceId, context.getString(R.string.acc_id_menu_maintenance_request));
        }
        else if (data.getKey().equalsIgnoreCase("menu_maintenance_history")) {
            if (profile.shouldHideMaintenanceRequest() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_wo_history);

            return new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, requestHistoryExtra, iconResourceId, context.getString(R.string.acc_id_menu_maintenance_history));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community")) {
            if (profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_community_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_announcements")) {
            if (profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_announcements);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_property_announcements).toUpperCase());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_announcements));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_events")) {
            if (profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_events);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyEventsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_events));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_bulletin_board")) {
            if (!profile.showBulletinBoard() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_bulletin_board);
            Bundle extras = new Bundle();
            // The bulletin board opens CommonActivity with activity type 2 instead of a fragment
            // in BlankActivity.
            extras.putInt("bundle_key_common_activity_type", 2);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_bulletin_board));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_rsvp")) {
            if (!profile.showRSVP() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_rsvp);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyRSVPsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_rsvp));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_notifications")) {
            if (profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_notifications);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyNotificationsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_notifications));
        }
        else if (data.getKey().equalsIgnoreCase("menu_referrals")) {
            if (!profile.showResidentReferrals() || profile.getResidentReferralsUrl() == null || profile.getResidentReferralsUrl().length() <= 0 || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_resident_referrals);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getResidentReferralsUrl());
            args.putString("bundle_key_title", context.getString(R.string.menu_property_resident_referrals));
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_property_resident_referrals));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_referrals));
        }
        else if (data.getKey().equalsIgnoreCase("menu_property_review")) {
            if (!profile.showPropertyReview() || profile.getPropertyReviewCategories() == null || profile.getPropertyReviewCategories().size() <= 0 || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_review);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), null, null, iconResourceId, context.getString(R.string.acc_id_menu_community_review));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_meet_team")) {
            if (!profile.showMeetTheTeam()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_meet_the_team);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyMeetTheTeamFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_property_meet_the_team));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_meet_the_team));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_chat")) {
            if (!profile.isChatIQEnabled() || profile.getChatIQURL() == null || profile.getChatIQURL().length() <= 0) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_chat);
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getChatIQURL());
            args.putString("bundle_key_title", context.getString(R.string.menu_property_chat));
            args.putBoolean("bundle_key_can_go_back", false);
            args.putBoolean("bundle_key_show_cancel", false);
            args.putString("bundle_key_web_view_type", Common.WebViewType.WebChat.name());
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_property_chat));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_chat));
        }
        else if (data.getKey().equalsIgnoreCase("menu_community_faq")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_property_faq);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyFAQFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_property_faq));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_faq));
        }
        else if (data.getKey().equalsIgnoreCase("menu_resident_advocacy")) {
            if (!profile.showResAdvocacy() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_res_advocacy);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyResAdvocacyStepOneFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_res_advocacy));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_community_res_advocacy));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge")) {
            if (profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_concierge_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_authorizedGuests")) {
            if (profile.shouldHideConciergeAuthorizedGuest() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_authorized_guests);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergeAuthorizedGuestsFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_authorized_guests));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_awayNotices")) {
            if (profile.shouldHideConciergeAwayNotice() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_away_notices);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergeAwayNoticesFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_away_notices).toUpperCase());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_away_notices));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_packageDeliveries")) {
            if (profile.shouldHideConciergePackageDelivery() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_package_deliveries);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergePackagesFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_package_deliveries).toUpperCase());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_packages));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_keyTrackings")) {
            if (profile.shouldHideConciergeKeyTracking() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_key_trackings);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergeKeysFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_key_trackings));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_key_trackings));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_preferences")) {
            if (profile.shouldHideConciergePreferences() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_preference);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergePreferenceFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_preferences));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_preference));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_reservationHistory")) {
            if (profile.shouldHideConciergeReservation() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_reservation_history);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergeReservationsFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_reservation_history));
            extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 12);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_reservation_history));
        }
        else if (data.getKey().equalsIgnoreCase("menu_concierge_reserveAmenity")) {
            if (profile.shouldHideConciergeReservation() || profile.shouldHideConcierge() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_reservation_new);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergeReservationStepOneFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.concierge_reservation));
            extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 12);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_concierge_reserve_amenity));
        }
        else if (data.getKey().equalsIgnoreCase("menu_lease")) {
            // A sub item without a key forces the lease section to show
            boolean shouldShowTopLevel = false;
            for (MenuItemData subMenuItem : data.getSubItems()) {
                if (subMenuItem.getKey() == null || subMenuItem.getKey().length() == 0) {
                    shouldShowTopLevel = true;
                    break;
                }
            }
            // Example: when every sub item of the lease entry has a key, the group is hidden on
            // payment-only or maintenance-only portals, for student guarantors, or when neither
            // service requests nor lease renewal are allowed.
            if (!shouldShowTopLevel) {
                if (!profile.canAddServiceRequest() && !profile.shouldShowLeaseRenewal()) return newLink;
                if (profile.isPaymentOnlyPortal() || profile.isMaintenanceOnlyPortal() || profile.isStudentGuarantor()) return newLink;
            }
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_lease);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_lease_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_lease_newRequest")) {
            if (!profile.canAddServiceRequest() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_lease_office_request_new);
            Bundle extras = new Bundle();
            // Leasing-office requests use RequestNewFragment in CommonActivity with activity type
            // 3 and request code 11. A fresh args bundle sets the request type to LeasingOffice.
            extras.putString("bundle_straight_to_fragment", RequestNewFragment.class.getCanonicalName());
            extras.putInt("bundle_key_common_activity_type", 3);
            extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);
            subArgs = new Bundle();
            subArgs.putString("argument_fragment_type", Common.RequestType.LeasingOffice.name());
            extras.putParcelable("bundle_straight_to_fragment_args", subArgs);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_lease_leasing_office_request));
        }
        else if (data.getKey().equalsIgnoreCase("menu_lease_requestHistory")) {
            // Request history needs service requests allowed. It shares activity type 3 with new
            // requests but carries no request code.
            if (profile.isStudentGuarantor()) return newLink;
            if (!profile.canAddServiceRequest()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_lease_office_request_history);
            Bundle extras = new Bundle();
            extras.putInt("bundle_key_common_activity_type", 3);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_lease_leasing_office_request_history));
        }
        else if (data.getKey().equalsIgnoreCase("menu_lease_renewal")) {
            if (profile.getLeaseRenewalUrl() == null || profile.getLeaseRenewalUrl().length() <= 0 || !profile.shouldShowLeaseRenewal() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_lease_renewal);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getLeaseRenewalUrl());
            args.putString("bundle_key_title", context.getString(R.string.menu_lease_renewal));
            args.putBoolean("bundle_key_force_iframe_content", true);
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_lease_renewal));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_lease_lease_renewal));
        }
        else if (data.getKey().equalsIgnoreCase("menu_renters_insurance")) {
            if (profile.getRentersInsuranceURL() == null || profile.getRentersInsuranceURL().length() <= 0 || !profile.isRentersInsuranceEnabled() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_lease_renters_insurance);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getRentersInsuranceURL());
            args.putString("bundle_key_title", context.getString(R.string.menu_lease_renters_insurance));
            args.putBoolean("bundle_key_force_iframe_content", false);
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_lease_renters_insurance));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_lease_renters_insurance));
        }
        else if (data.getKey().equalsIgnoreCase("menu_my_documents")) {
            if (!profile.shouldShowDocumentSigning() || profile.getMyDocumentsUrl() == null || profile.getMyDocumentsUrl().length() <= 0) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_my_documents);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getMyDocumentsUrl());
            args.putString("bundle_key_title", context.getString(R.string.menu_my_documents));
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_my_documents));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_my_documents));
        }
        else if (data.getKey().equalsIgnoreCase("menu_signDocuments")) {
            if (!profile.shouldShowDocumentSigning() || profile.getDocumentSigningUrl() == null || profile.getDocumentSigningUrl().length() <= 0) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_doc_signing);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getDocumentSigningUrl());
            args.putString("bundle_key_title", context.getString(R.string.menu_doc_signing));
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_doc_signing));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_doc_signing));
        }
        else if (data.getKey().equalsIgnoreCase("menu_inspection")) {
            if (!profile.showInspectionForm() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_inspection_form);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", InspectionHomeFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_inspection_form));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_inspection_form));
        }
        else if (data.getKey().equalsIgnoreCase("menu_parking")) {
            if (!profile.isParkingManagerEnabled() || profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_parking_manager);
            Bundle extras = new Bundle();
            extras.putInt("bundle_key_common_activity_type", 4);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), CommonActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_parking_manager));
        }
        else if (data.getKey().equalsIgnoreCase("menu_power")) {
            if (!profile.showRsPower() || profile.getRsPowerUrl() == null || profile.getRsPowerUrl().length() <= 0) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_rs_power);
            Bundle extras = new Bundle();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", profile.getRsPowerUrl());
            args.putString("bundle_key_title", context.getString(R.string.menu_rs_power));
            args.putBoolean("bundle_key_can_go_back", true);
            args.putBoolean("bundle_key_show_cancel", false);
            extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            extras.putParcelable("bundle_key_start_fragment_with_args", args);
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_rs_power));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_rs_power));
        }
        else if (data.getKey().equalsIgnoreCase("menu_smart_home")) {
            if (!profile.shouldShowSmartHome()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_smart_home);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", SmartHomeFragment.class.getCanonicalName());
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_smart_home));
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_settings);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_settings_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings_personalInfo")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_profile);
            if (profile.isStudentGuarantor()) {
                Bundle extras = new Bundle();
                Bundle args = new Bundle();
                args.putString("bundle_key_url", profile.getGuarantorProfileUrl());
                args.putString("bundle_key_title", context.getString(R.string.menu_profile));
                args.putBoolean("bundle_key_can_go_back", true);
                args.putBoolean("bundle_key_show_cancel", false);
                extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
                extras.putParcelable("bundle_key_start_fragment_with_args", args);
                extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_profile));
                newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_settings_personal_info));
            }
            else {
                Bundle extras = new Bundle();
                extras.putString("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName());
                extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_profile));
                extras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 7);
                newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_settings_personal_info));
            }
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings_conciergePreferences")) {
            if (profile.shouldHideConcierge()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_concierge_preferences);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", ConciergePreferenceFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_concierge_preferences));
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, iconResourceId, context.getString(R.string.acc_id_menu_settings_concierge_preference));
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings_termsAndConditions")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.terms_and_conditions);
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), InformationActivity.class, null, iconResourceId, context.getString(R.string.acc_id_menu_settings_terms_conditions));
        }
        else if (data.getKey().equalsIgnoreCase("menu_giveFeedback")) {
            // not supported
        }
        else if (data.getKey().equalsIgnoreCase("menu_more")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_custom_pages);
            return new GridLink(Translator.translateContent((Activity) context, caption), new ArrayList<>(), iconResourceId, context.getString(R.string.acc_id_menu_more_title));
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings_biometricsignin")) {
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_biometric_setup);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    return new GridLink(Translator.translateContent((Activity) context, caption), FingerprintActivity.class, null, null, context.getString(R.string.acc_id_menu_settings_biometric_sign_in));
                }
            }
        }
        else if (data.getKey().equalsIgnoreCase("menu_settings_pushnotifications")) {
            if (profile.isStudentGuarantor()) return newLink;
            String caption = data.getCaption() != null && data.getCaption().length() > 0 ? Translator.translateMenuItem(context, data.getCaption()) : context.getString(R.string.menu_push_notification);
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PushNotificationSettingsFragment.class.getCanonicalName());
            extras.putString("bundle_key_fragment_title", context.getString(R.string.menu_push_notification));
            // Push settings also pass a null icon, so they get the circle outline whatever the
            // menu data says.
            newLink = new GridLink(Translator.translateContent((Activity) context, caption), BlankActivity.class, extras, null, context.getString(R.string.acc_id_menu_settings_push_notification));
        }
        // Reached by unknown keys, by unsupported ones and by every branch that assigns the
        // result; null means no row.
        return newLink;
    }

    /**
     * Turns the server menu into top-level links with one level of children. A keyless entry of a
     * non-Standard type is handled by type: custom pages and items of interest, new sections, or
     * plain captions. Every other entry goes through GetLinkForKey. Sub items of sub items are
     * never read.
     */
    public ArrayList<GridLink> getMenuLinks(ArrayList<MenuItemData> menuItems)
    {
        // A null or empty server menu falls back to the built-in default tree.
        if (menuItems == null || menuItems.size() == 0) return getDefaultMenuLinks();

        // The profile is read once and shared by every GetLinkForKey call in the loop.
        ResidentProfile profile = Common.getResidentProfile(mActivity);
        ArrayList<GridLink> options = new ArrayList<>();
        for (MenuItemData data : menuItems) {
            GridLink newOption = null;
            // A keyless entry gets special handling only when its type is not Standard; every
            // other entry is looked up by key.
            if ((data.getKey() == null || data.getKey().length() == 0) && data.getType() != MenuItemData.MenuItemType.Standard) {
                if (data.getType() == MenuItemData.MenuItemType.ItemOfInterest || data.getType() == MenuItemData.MenuItemType.CustomPage) {
                    // Returns null when no custom page matches the pointer, so the entry and all
                    // its children are left out.
                    newOption = GetCustomPageLinkForId(data.getObjectPointer(), data.getIcon(), data.getCaption());
                }
                else if (data.getType() == MenuItemData.MenuItemType.NewSection) {
                    // A new section becomes a link with no target. An unknown icon name passes
                    // null, which the constructor turns into the circle outline; the untranslated
                    // caption serves as its accessibility id.
                    int iconId = GetResourceForIconKey(getContext(), data.getIcon());
                    newOption = new GridLink(Translator.translateContent(mActivity, data.getCaption()), null, null, iconId == 0 ? null : iconId, data.getCaption());
                }
                else {
                    // Any other keyless type becomes a target-less link titled by the translated
                    // caption.
                    newOption = new GridLink(Translator.translateContent(mActivity, data.getCaption()), null, null, null, data.getCaption());
                }
            }
            else {
                newOption = GetLinkForKey(getContext(), profile, data, false);
            }

            if (newOption != null) {
                options.add(newOption);
            }
            // Sub items are resolved in order and appended to their parent's children. A parent
            // that resolved to null drops all its children.
            for (MenuItemData subMenuItem : data.getSubItems()) {
                if (newOption == null) {
                    // link of parent wasn't added so its children can't be either
                    continue;
                }

                GridLink newSubOption = null;
                // A keyless sub item resolves only when it is a custom page or an item of
                // interest; other keyless types are skipped. The empty icon name gives the circle
                // outline.
                if ((subMenuItem.getKey() == null || subMenuItem.getKey().length() == 0) && subMenuItem.getType() != MenuItemData.MenuItemType.Standard) {
                    if (subMenuItem.getType() == MenuItemData.MenuItemType.ItemOfInterest || subMenuItem.getType() == MenuItemData.MenuItemType.CustomPage) {
                        newSubOption = GetCustomPageLinkForId(subMenuItem.getObjectPointer(), "", subMenuItem.getCaption());
                    }
                }
                else {
                    newSubOption = GetLinkForKey(getContext(), profile, subMenuItem, false);
                }

                if (newSubOption != null){
                    newOption.mSubOptions.add(newSubOption);
                }
            }
        }

        // Drop the "more" section when it has no children
        int customPageIndex = -1;
        // Removes the first more group that ended up with no descendants, found by comparing
        // accessibility ids with the more-title string. Other groups without children stay in the
        // list. Example: a more group whose custom-page children all failed to match has child
        // count 0 and is removed.
        for (int i = 0; i < options.size(); ++i) {
            GridLink link = options.get(i);
            if (link.mContentDescription.equalsIgnoreCase(mActivity.getString(R.string.acc_id_menu_more_title)) && link.getChildCount() == 0) {
                customPageIndex = i;
                break;
            }
        }
        if (customPageIndex >= 0) {
            options.remove(customPageIndex);
        }

        return options;
    }

    /**
     * Builds the fixed menu used when no server menu is set. The order is payments, check scan,
     * maintenance, community, concierge, smart home, lease, documents, signing, inspection,
     * parking, settings and custom pages, and each part is gated by profile flags. Groups get
     * fixed drawable icons, while child links pass null, so children draw the small circle.
     */
    public ArrayList<GridLink> getDefaultMenuLinks(){
        ResidentProfile profile = Common.getResidentProfile(mActivity);
        ArrayList<GridLink> options = new ArrayList<GridLink>();
        boolean isStudentGuarantor = profile.isStudentGuarantor();
        boolean shouldHidePayments = profile.isMaintenanceOnlyPortal() || profile.hidePaymentSection();
        boolean shouldEnableOneTimePayment = !profile.isMaintenanceOnlyPortal() && !profile.hidePaymentSection() &&
                (profile.isThirdPartyPaymentEnabled()
                        || profile.isOneTimeCreditCardEnabled()
                        || profile.isOneTimeDebitCardEnabled()
                        || profile.isOneTimeAchEnabled());
        boolean shouldEnableRecurringPayment = !profile.isMaintenanceOnlyPortal() && !profile.hidePaymentSection() &&
                (profile.isRecurringAchEnabled()
                        || profile.isRecurringCreditCardEnabled()
                        || profile.isRecurringDebitCardEnabled());

        // The payments group always ends with payment accounts, so it is never empty once payments
        // are shown.
        if (!shouldHidePayments) {
            GridLink paymentsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_payments)), new ArrayList<>(), R.drawable.ic_menu_payment, getContext().getString(R.string.acc_id_menu_payment_title));
            if (shouldEnableOneTimePayment) {
                Bundle oneTimePaymentExtras = new Bundle();
                oneTimePaymentExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 10);
                // One-time payment starts PaymentMakeOneTimeActivity directly with request code
                // 10, instead of going through BlankActivity like most entries.
                GridLink oneTimeLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_payments_one_time)), PaymentMakeOneTimeActivity.class, oneTimePaymentExtras, null, getContext().getString(R.string.acc_id_menu_payment_one_time_payment));
                paymentsLink.getSubOptions().add(oneTimeLink);
            }
            // A non-empty autopay label from the profile replaces the default title.
            if (!profile.shouldDisableAutopay() && !profile.shouldHideAutopay() && shouldEnableRecurringPayment) {
                String autopayTitle = getContext().getString(R.string.menu_payments_auto_pay);
                if (profile.getAutopayLabel() != null && profile.getAutopayLabel().length() > 0) {
                    autopayTitle = profile.getAutopayLabel();
                }
                Bundle autopayExtras = new Bundle();

                autopayExtras.putString("bundle_key_start_with_fragment_name", PaymentAutopayStartFragment.class.getCanonicalName());
                GridLink autopayLink = new GridLink(Translator.translateContent(mActivity, autopayTitle), BlankActivity.class, autopayExtras, null, getContext().getString(R.string.acc_id_menu_payment_autopay));
                paymentsLink.getSubOptions().add(autopayLink);
            }
            if (!profile.hideChargeDetails()) {
                Bundle balanceExtras = new Bundle();
                balanceExtras.putString("bundle_key_start_with_fragment_name", PaymentBalanceFragment.class.getCanonicalName());
                GridLink balanceLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_payments_account_balance)), BlankActivity.class, balanceExtras, null, getContext().getString(R.string.acc_id_menu_payment_balance));
                paymentsLink.getSubOptions().add(balanceLink);
            }
            if (profile.shouldShowPaymentRecentActivity()) {
                Bundle recentPayments = new Bundle();
                recentPayments.putString("bundle_key_start_with_fragment_name", PaymentRecentActivityFragment.class.getCanonicalName());
                GridLink recentPaymentsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_payments_recent_activity)), BlankActivity.class, recentPayments, null, getContext().getString(R.string.acc_id_menu_payment_recent));
                paymentsLink.getSubOptions().add(recentPaymentsLink);
            }
            Bundle paymentAccounts = new Bundle();
            paymentAccounts.putString("bundle_key_start_with_fragment_name", PaymentAccountsFragment.class.getCanonicalName());
            GridLink paymentAccountsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_payments_accounts)), BlankActivity.class, paymentAccounts, null, getContext().getString(R.string.acc_id_menu_payment_accounts));
            paymentsLink.getSubOptions().add(paymentAccountsLink);
            options.add(paymentsLink);
        }
        // Check scan reuses the payment icon and always holds two children: scan checks and
        // deposit summary.
        if (profile.isCheckScanEnabled()) {
            GridLink checkScanLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_checkscan)), new ArrayList<>(), R.drawable.ic_menu_payment, getContext().getString(R.string.acc_id_menu_checkscan_title));
            Bundle instructionsExtras = new Bundle();
            instructionsExtras.putString("bundle_key_start_with_fragment_name", CheckScanInstructionsFragment.class.getCanonicalName());
            GridLink instructionsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_checkscan_scan_checks)), BlankActivity.class, instructionsExtras, null, getContext().getString(R.string.acc_id_menu_checkscan_scan_checks));
            checkScanLink.getSubOptions().add(instructionsLink);
            Bundle summaryExtras = new Bundle();
            summaryExtras.putString("bundle_key_start_with_fragment_name", CheckScanDepositSummaryFragment.class.getCanonicalName());
            GridLink summaryLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_checkscan_check_deposit_summary)), BlankActivity.class, summaryExtras, null, getContext().getString(R.string.acc_id_menu_checkscan_deposit_summary));
            checkScanLink.getSubOptions().add(summaryLink);
            options.add(checkScanLink);
        }
        // The maintenance group always holds exactly two children, new request and history. The
        // new request chooses its fragment by isUsingVirtuosoForWo, as GetLinkForKey does.
        if (!profile.shouldHideMaintenanceRequest() && !isStudentGuarantor) {
            Bundle newWorkOrderExtras = new Bundle();
            Bundle subArgs = new Bundle();
            subArgs.putString("argument_fragment_type", Common.RequestType.Maintenance.name());
            newWorkOrderExtras.putString("bundle_straight_to_fragment", profile.isUsingVirtuosoForWo() ? RequestNewStep1Fragment.class.getCanonicalName() : RequestNewFragment.class.getCanonicalName());
            newWorkOrderExtras.putParcelable("bundle_straight_to_fragment_args", subArgs);
            newWorkOrderExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);

            Bundle historyExtras = new Bundle();
            historyExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);
            GridLink workOrderLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_wo)),
                                new ArrayList<GridLink>(Arrays.asList(new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_wo_new)), CommonActivity.class, newWorkOrderExtras, null, getContext().getString(R.string.acc_id_menu_maintenance_request)),
                                    new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_wo_history)), CommonActivity.class, historyExtras, null, getContext().getString(R.string.acc_id_menu_maintenance_history)))),
                                R.drawable.ic_maintenance, getContext().getString(R.string.acc_id_menu_maintenance_title));
            options.add(workOrderLink);
        }
        // Announcements, events, notifications and FAQ are added unconditionally, so the size
        // check at the end of this block always passes.
        if (!isStudentGuarantor) {
            GridLink propertyLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property)), new ArrayList<>(), R.drawable.ic_menu_community, getContext().getString(R.string.acc_id_menu_community_title));
            Bundle announcements = new Bundle();
            announcements.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementFragment.class.getCanonicalName());
            announcements.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_property_announcements).toUpperCase());
            GridLink announcementsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_announcements)), BlankActivity.class, announcements, null, getContext().getString(R.string.acc_id_menu_community_announcements));
            propertyLink.getSubOptions().add(announcementsLink);

            Bundle events = new Bundle();
            events.putString("bundle_key_start_with_fragment_name", PropertyEventsFragment.class.getCanonicalName());
            GridLink eventsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_events)), BlankActivity.class, events, null, getContext().getString(R.string.acc_id_menu_community_events));
            propertyLink.getSubOptions().add(eventsLink);

            if (profile.showBulletinBoard()) {
                Bundle commonLinkExtras = new Bundle();
                commonLinkExtras.putInt("bundle_key_common_activity_type", 2);
                GridLink bulletinBoardLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_bulletin_board)), CommonActivity.class, commonLinkExtras, null, getContext().getString(R.string.acc_id_menu_community_bulletin_board));
                propertyLink.getSubOptions().add(bulletinBoardLink);
            }
            if (profile.showRSVP()) {
                Bundle rsvp = new Bundle();
                rsvp.putString("bundle_key_start_with_fragment_name", PropertyRSVPsFragment.class.getCanonicalName());
                GridLink rsvpLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_rsvp)), BlankActivity.class, rsvp, null, getContext().getString(R.string.acc_id_menu_community_rsvp));
                propertyLink.getSubOptions().add(rsvpLink);
            }
            Bundle notifications = new Bundle();
            notifications.putString("bundle_key_start_with_fragment_name", PropertyNotificationsFragment.class.getCanonicalName());
            GridLink notificationsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_notifications)), BlankActivity.class, notifications, null, getContext().getString(R.string.acc_id_menu_community_notifications));
            propertyLink.getSubOptions().add(notificationsLink);
            if(profile.showResidentReferrals() && profile.getResidentReferralsUrl() != null && profile.getResidentReferralsUrl().length() > 0) {
                Bundle residentReferrals = new Bundle();
                Bundle webViewExtras = new Bundle();
                webViewExtras.putString("bundle_key_url", profile.getResidentReferralsUrl());
                webViewExtras.putString("bundle_key_title", mActivity.getString(R.string.menu_property_resident_referrals));
                webViewExtras.putBoolean("bundle_key_can_go_back", true);
                webViewExtras.putBoolean("bundle_key_show_cancel", false);
                residentReferrals.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
                residentReferrals.putParcelable("bundle_key_start_fragment_with_args", webViewExtras);
                residentReferrals.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_property_resident_referrals));
                GridLink residentReferralsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_resident_referrals)), BlankActivity.class, residentReferrals, null, getContext().getString(R.string.acc_id_menu_community_referrals));
                propertyLink.getSubOptions().add(residentReferralsLink);
            }
            if (profile.showPropertyReview() && profile.getPropertyReviewCategories() != null && profile.getPropertyReviewCategories().size() > 0) {
                GridLink propertyReviewLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_review)), null, null, null, getContext().getString(R.string.acc_id_menu_community_review));
                propertyLink.getSubOptions().add(propertyReviewLink);
            }
            if(profile.showMeetTheTeam()) {
                Bundle meetTheTeamExtras = new Bundle();
                meetTheTeamExtras.putString("bundle_key_start_with_fragment_name", PropertyMeetTheTeamFragment.class.getCanonicalName());
                meetTheTeamExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_property_meet_the_team));
                GridLink meetTheTeamLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_meet_the_team)), BlankActivity.class, meetTheTeamExtras, null, getContext().getString(R.string.acc_id_menu_community_meet_the_team));
                propertyLink.getSubOptions().add(meetTheTeamLink);
            }
            if(profile.isChatIQEnabled() && profile.getChatIQURL() != null && profile.getChatIQURL().length() > 0) {
                Bundle chatWebExtras = new Bundle();
                Bundle args = new Bundle();
                args.putString("bundle_key_url", profile.getChatIQURL());
                args.putString("bundle_key_title", getContext().getString(R.string.menu_property_chat));
                args.putBoolean("bundle_key_can_go_back", false);
                args.putBoolean("bundle_key_show_cancel", false);
                args.putString("bundle_key_web_view_type", Common.WebViewType.WebChat.name());
                chatWebExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
                chatWebExtras.putParcelable("bundle_key_start_fragment_with_args", args);
                chatWebExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_property_chat));
                GridLink chatLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_chat)), BlankActivity.class, chatWebExtras, null, getContext().getString(R.string.acc_id_menu_community_chat));
                propertyLink.getSubOptions().add(chatLink);
            }
            Bundle faq = new Bundle();
            faq.putString("bundle_key_start_with_fragment_name", PropertyFAQFragment.class.getCanonicalName());
            faq.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_property_faq));
            GridLink faqLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_property_faq)), BlankActivity.class, faq, null, getContext().getString(R.string.acc_id_menu_community_faq));
            propertyLink.getSubOptions().add(faqLink);
            if (profile.showResAdvocacy() && !profile.isStudentGuarantor()) {
                Bundle resAdvocacy = new Bundle();
                resAdvocacy.putString("bundle_key_start_with_fragment_name", PropertyResAdvocacyStepOneFragment.class.getCanonicalName());
                resAdvocacy.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_res_advocacy));
                GridLink resAdvocacyLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_res_advocacy)), BlankActivity.class, resAdvocacy, null, getContext().getString(R.string.acc_id_menu_community_res_advocacy));
                propertyLink.getSubOptions().add(resAdvocacyLink);
            }
            if (propertyLink.getSubOptions().size() > 0)
                options.add(propertyLink);
        }

        // Each concierge child has its own hide flag, and the group is dropped when every one of
        // those flags hides its child.
        if (!profile.shouldHideConcierge() && !isStudentGuarantor) {
            GridLink conciergeLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge)), new ArrayList<>(), R.drawable.ic_concierge_tile, getContext().getString(R.string.acc_id_menu_concierge_title));
            if (!profile.shouldHideConciergeAuthorizedGuest()) {
                Bundle authorizedGuestsExtras = new Bundle();
                authorizedGuestsExtras.putString("bundle_key_start_with_fragment_name", ConciergeAuthorizedGuestsFragment.class.getCanonicalName());
                GridLink authorizedGuestsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_authorized_guests)), BlankActivity.class, authorizedGuestsExtras, null, getContext().getString(R.string.acc_id_menu_concierge_authorized_guests));
                conciergeLink.getSubOptions().add(authorizedGuestsLink);
            }
            if (!profile.shouldHideConciergeAwayNotice()) {
                Bundle awayNoticesExtras = new Bundle();
                awayNoticesExtras.putString("bundle_key_start_with_fragment_name", ConciergeAwayNoticesFragment.class.getCanonicalName());
                awayNoticesExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_away_notices).toUpperCase());
                GridLink awayNoticesLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_away_notices)), BlankActivity.class, awayNoticesExtras, null, getContext().getString(R.string.acc_id_menu_concierge_away_notices));
                conciergeLink.getSubOptions().add(awayNoticesLink);
            }
            if (!profile.shouldHideConciergePackageDelivery()) {
                Bundle packagesExtras = new Bundle();
                packagesExtras.putString("bundle_key_start_with_fragment_name", ConciergePackagesFragment.class.getCanonicalName());
                packagesExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_package_deliveries).toUpperCase());
                GridLink packagesLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_package_deliveries)), BlankActivity.class, packagesExtras, null, getContext().getString(R.string.acc_id_menu_concierge_packages));
                conciergeLink.getSubOptions().add(packagesLink);
            }
            if (!profile.shouldHideConciergeKeyTracking()) {
                Bundle keyTrackingExtras = new Bundle();
                keyTrackingExtras.putString("bundle_key_start_with_fragment_name", ConciergeKeysFragment.class.getCanonicalName());
                keyTrackingExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_key_trackings));
                GridLink keyTrackingLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_key_trackings)), BlankActivity.class, keyTrackingExtras, null, getContext().getString(R.string.acc_id_menu_concierge_key_trackings));
                conciergeLink.getSubOptions().add(keyTrackingLink);
            }
            if (!profile.shouldHideConciergePreferences()) {
                Bundle preferenceExtras = new Bundle();
                preferenceExtras.putString("bundle_key_start_with_fragment_name", ConciergePreferenceFragment.class.getCanonicalName());
                preferenceExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_preferences));
                GridLink preferenceLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_preference)), BlankActivity.class, preferenceExtras, null, getContext().getString(R.string.acc_id_menu_concierge_preference));
                conciergeLink.getSubOptions().add(preferenceLink);
            }
            // A visible reservation feature adds two links, new reservation and history, both with
            // request code 12.
            if (!profile.shouldHideConciergeReservation() && !profile.shouldHideConcierge()) {
                Bundle makeReservationExtras = new Bundle();
                makeReservationExtras.putString("bundle_key_start_with_fragment_name", ConciergeReservationStepOneFragment.class.getCanonicalName());
                makeReservationExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.concierge_reservation));
                makeReservationExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 12);
                GridLink makeReservationLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_reservation_new)), BlankActivity.class, makeReservationExtras, null, getContext().getString(R.string.acc_id_menu_concierge_reserve_amenity));
                conciergeLink.getSubOptions().add(makeReservationLink);

                Bundle reservationsExtras = new Bundle();
                reservationsExtras.putString("bundle_key_start_with_fragment_name", ConciergeReservationsFragment.class.getCanonicalName());
                reservationsExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_reservation_history));
                reservationsExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 12);
                GridLink reservationsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_reservation_history)), BlankActivity.class, reservationsExtras, null, getContext().getString(R.string.acc_id_menu_concierge_reservation_history));
                conciergeLink.getSubOptions().add(reservationsLink);
            }
            if (conciergeLink.getSubOptions().size() > 0)
                options.add(conciergeLink);
        }

        // Smart home is a single top-level leaf, not a group, titled with the iot string.
        if (profile.shouldShowSmartHome() && !isStudentGuarantor) {
            Bundle smartHomeExtras = new Bundle();
            smartHomeExtras.putString("bundle_key_start_with_fragment_name", SmartHomeFragment.class.getCanonicalName());
            smartHomeExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.iot));
            GridLink smartHome = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.iot)), BlankActivity.class, smartHomeExtras, R.drawable.ic_smart_home, getContext().getString(R.string.acc_id_menu_smart_home));
            options.add(smartHome);
        }

        // Like community and concierge, the lease group is dropped when none of its children
        // qualified.
        if ((profile.canAddServiceRequest() || profile.shouldShowLeaseRenewal()) && !profile.isPaymentOnlyPortal() && !profile.isMaintenanceOnlyPortal() && !isStudentGuarantor){
            // Children: a new request when service requests are allowed, history when either
            // history or new requests are allowed, renewal when there is a url and the flag is on,
            // and renters insurance when there is a url and the feature is on.
            GridLink leaseLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_lease)), new ArrayList<GridLink>(), R.drawable.ic_menu_lease,getContext().getString(R.string.acc_id_menu_lease_title));
            if (profile.canAddServiceRequest()) {
                Bundle leaseRequestBundle = new Bundle();
                leaseRequestBundle.putString("bundle_straight_to_fragment", RequestNewFragment.class.getCanonicalName());
                leaseRequestBundle.putInt("bundle_key_common_activity_type", 3);
                leaseRequestBundle.putInt(START_ACTIVITY_FOR_RESULT_CODE, 11);
                Bundle subArgs = new Bundle();
                subArgs.putString("argument_fragment_type", Common.RequestType.LeasingOffice.name());
                leaseRequestBundle.putParcelable("bundle_straight_to_fragment_args", subArgs);
                GridLink leaseOfficeRequestsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_lease_office_request_new)), CommonActivity.class, leaseRequestBundle, null, getContext().getString(R.string.acc_id_menu_lease_leasing_office_request));
                leaseLink.getSubOptions().add(leaseOfficeRequestsLink);
            }
            if (profile.showServiceRequestHistory() || profile.canAddServiceRequest()) {
                Bundle leaseHistoryBundle = new Bundle();
                leaseHistoryBundle.putInt("bundle_key_common_activity_type", 3);
                GridLink leaseOfficeHistoryLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_lease_office_request_history)), CommonActivity.class, leaseHistoryBundle, null, getContext().getString(R.string.acc_id_menu_lease_leasing_office_request_history));
                leaseLink.getSubOptions().add(leaseOfficeHistoryLink);
            }
            if (profile.getLeaseRenewalUrl().length() > 0 && profile.shouldShowLeaseRenewal()) {
                Bundle renewalExtras = new Bundle();
                Bundle renewalBundle = new Bundle();
                renewalBundle.putString("bundle_key_url", profile.getLeaseRenewalUrl());
                renewalBundle.putString("bundle_key_title", getContext().getString(R.string.menu_lease_renewal));
                renewalBundle.putBoolean("bundle_key_force_iframe_content", true);
                renewalBundle.putBoolean("bundle_key_can_go_back", true);
                renewalBundle.putBoolean("bundle_key_show_cancel", false);
                renewalExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
                renewalExtras.putParcelable("bundle_key_start_fragment_with_args", renewalBundle);
                renewalExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_lease_renewal));
                GridLink leaseRenewalLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_lease_renewal)), BlankActivity.class, renewalExtras, null, getContext().getString(R.string.acc_id_menu_lease_lease_renewal));
                leaseLink.getSubOptions().add(leaseRenewalLink);
            }
            if (profile.isRentersInsuranceEnabled() && profile.getRentersInsuranceURL() != null && profile.getRentersInsuranceURL().length() > 0) {
                Bundle rentersInsuranceExtras = new Bundle();
                Bundle rentersInsuranceBundle = new Bundle();
                rentersInsuranceBundle.putString("bundle_key_url", profile.getRentersInsuranceURL());
                rentersInsuranceBundle.putString("bundle_key_title", getContext().getString(R.string.menu_lease_renters_insurance));
                rentersInsuranceBundle.putBoolean("bundle_key_force_iframe_content", false);
                rentersInsuranceBundle.putBoolean("bundle_key_can_go_back", true);
                rentersInsuranceBundle.putBoolean("bundle_key_show_cancel", false);
                rentersInsuranceExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
                rentersInsuranceExtras.putParcelable("bundle_key_start_fragment_with_args", rentersInsuranceBundle);
                rentersInsuranceExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_lease_renters_insurance));
                GridLink rentersInsuranceLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_lease_renters_insurance)), BlankActivity.class, rentersInsuranceExtras, null, getContext().getString(R.string.acc_id_menu_lease_renters_insurance));
                leaseLink.getSubOptions().add(rentersInsuranceLink);
            }
            if (leaseLink.getSubOptions().size() > 0)
                options.add(leaseLink);
        }
        // My documents and document signing are top-level leaves that share one flag and each need
        // their own url.
        if (profile.shouldShowDocumentSigning() && profile.getMyDocumentsUrl() != null && profile.getMyDocumentsUrl().length() > 0) {
            Bundle myDocumentsExtras = new Bundle();
            Bundle myDocumentsBundle = new Bundle();
            myDocumentsBundle.putString("bundle_key_url", profile.getMyDocumentsUrl());
            myDocumentsBundle.putString("bundle_key_title", mActivity.getString(R.string.menu_my_documents));
            myDocumentsBundle.putBoolean("bundle_key_can_go_back", true);
            myDocumentsBundle.putBoolean("bundle_key_show_cancel", false);
            myDocumentsExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            myDocumentsExtras.putParcelable("bundle_key_start_fragment_with_args", myDocumentsBundle);
            myDocumentsExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_my_documents));
            GridLink myDocumentsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_my_documents)), BlankActivity.class, myDocumentsExtras, R.drawable.ic_books, getContext().getString(R.string.acc_id_menu_my_documents));
            options.add(myDocumentsLink);
        }
        if (profile.shouldShowDocumentSigning() && profile.getDocumentSigningUrl() != null && profile.getDocumentSigningUrl().length() > 0) {
            Bundle signDocumentsExtras = new Bundle();
            Bundle signDocumentsBundle = new Bundle();
            signDocumentsBundle.putString("bundle_key_url", profile.getDocumentSigningUrl());
            signDocumentsBundle.putString("bundle_key_title", mActivity.getString(R.string.menu_doc_signing));
            signDocumentsBundle.putBoolean("bundle_key_can_go_back", true);
            signDocumentsBundle.putBoolean("bundle_key_show_cancel", false);
            signDocumentsExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            signDocumentsExtras.putParcelable("bundle_key_start_fragment_with_args", signDocumentsBundle);
            signDocumentsExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_doc_signing));
            GridLink signDocumentsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_doc_signing)), BlankActivity.class, signDocumentsExtras, R.drawable.ic_menu_sign_documents, getContext().getString(R.string.acc_id_menu_doc_signing));
            options.add(signDocumentsLink);
        }
        // Inspection and parking are single top-level leaves, hidden for student guarantors.
        if (profile.showInspectionForm() && !isStudentGuarantor) {
            Bundle inspectionExtras = new Bundle();
            inspectionExtras.putString("bundle_key_start_with_fragment_name", InspectionHomeFragment.class.getCanonicalName());
            inspectionExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_inspection_form));
            GridLink inspectionLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_inspection_form)), BlankActivity.class, inspectionExtras, R.drawable.ic_inspection, getContext().getString(R.string.acc_id_menu_inspection_form));
            options.add(inspectionLink);
        }
        if (profile.isParkingManagerEnabled() && !isStudentGuarantor) {
            Bundle parkingExtras = new Bundle();
            parkingExtras.putInt("bundle_key_common_activity_type", 4);
            GridLink parkingLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_parking_manager)), CommonActivity.class, parkingExtras, R.drawable.ic_car, getContext().getString(R.string.acc_id_menu_parking_manager));
            options.add(parkingLink);
        }

        // The profile link is always the first settings child. Student guarantors get their
        // profile url in the web view, and others get ProfileFragment with request code 7.
        GridLink profileLink = null;
        if (profile.isStudentGuarantor()) {
            Bundle profileExtras = new Bundle();
            Bundle profileBundle = new Bundle();
            profileBundle.putString("bundle_key_url", profile.getGuarantorProfileUrl());
            profileBundle.putString("bundle_key_title", getContext().getString(R.string.menu_profile));
            profileBundle.putBoolean("bundle_key_can_go_back", true);
            profileBundle.putBoolean("bundle_key_show_cancel", false);
            profileExtras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
            profileExtras.putParcelable("bundle_key_start_fragment_with_args", profileBundle);
            profileExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_profile));
            profileLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_profile)), BlankActivity.class, profileExtras, null, getContext().getString(R.string.acc_id_menu_settings_personal_info));
        }
        else {
            Bundle profileExtras = new Bundle();
            profileExtras.putString("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName());
            profileExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_profile));
            profileExtras.putInt(START_ACTIVITY_FOR_RESULT_CODE, 7);
            profileLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_profile)), BlankActivity.class, profileExtras, null, getContext().getString(R.string.acc_id_menu_settings_personal_info));
        }

        // Settings is always added and always holds at least the profile link and terms and
        // conditions, so it is never empty.
        GridLink settingsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_settings)), new ArrayList<>(Collections.singletonList(profileLink)), R.drawable.ic_menu_settings, getContext().getString(R.string.acc_id_menu_settings_title));
        if (!profile.isStudentGuarantor()) {
            Bundle pushNotificationsExtras = new Bundle();
            pushNotificationsExtras.putString("bundle_key_start_with_fragment_name", PushNotificationSettingsFragment.class.getCanonicalName());
            pushNotificationsExtras.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_push_notification));
            GridLink pushNotificationsLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_push_notification)), BlankActivity.class, pushNotificationsExtras, null, getContext().getString(R.string.acc_id_menu_settings_push_notification));
            settingsLink.getSubOptions().add(pushNotificationsLink);
        }
        // Biometric setup appears only on API 23 or later with fingerprint hardware present.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getContext().getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                GridLink fingerprintLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_biometric_setup)), FingerprintActivity.class, null, null, getContext().getString(R.string.acc_id_menu_settings_biometric_sign_in));
                settingsLink.getSubOptions().add(fingerprintLink);
            }
        }
        // Concierge preferences also sit under settings whenever concierge is not hidden, without
        // the guarantor test the concierge group uses.
        if (!profile.shouldHideConcierge()) {
            Bundle conciergePreferenceBundle = new Bundle();
            conciergePreferenceBundle.putString("bundle_key_start_with_fragment_name", ConciergePreferenceFragment.class.getCanonicalName());
            conciergePreferenceBundle.putString("bundle_key_fragment_title", getContext().getString(R.string.menu_concierge_preferences));
            GridLink conciergePreferenceLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_concierge_preferences)), BlankActivity.class, conciergePreferenceBundle, null, getContext().getString(R.string.acc_id_menu_settings_concierge_preference));
            settingsLink.getSubOptions().add(conciergePreferenceLink);
        }
        GridLink optionLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.terms_and_conditions)), InformationActivity.class, null, null, getContext().getString(R.string.acc_id_menu_settings_terms_conditions));
        settingsLink.getSubOptions().add(optionLink);
        options.add(settingsLink);

        // The custom pages group is added only when at least one page has been set.
        GridLink customPagesLink = new GridLink(Translator.translateContent(mActivity, getContext().getString(R.string.menu_custom_pages)), new ArrayList<>(), R.drawable.ic_menu_more, getContext().getString(R.string.acc_id_menu_more_title));
        // Also turns a null field into an empty list, which later calls then see.
        if (mCustomPages == null) {
            mCustomPages = new ArrayList<>();
        }
        if (mCustomPages.size() > 0) {
            int pageNumber = 0;
            for (CustomPage page : mCustomPages) {
                Bundle pageExtras = new Bundle();
                // Deep-link pages carry the deepLink flag. Every page opens CustomPageFragment in
                // BlankActivity with the page put in its args as a Serializable.
                if (page.isDeepLink()) {
                    pageExtras.putBoolean("deepLink", true);
                }
                pageExtras.putString("bundle_key_fragment_title", page.getCaption());
                pageExtras.putString("bundle_key_start_with_fragment_name", CustomPageFragment.class.getCanonicalName());
                Bundle args = new Bundle();
                args.putSerializable("custom_page_detail", page);
                pageExtras.putBundle("bundle_key_start_fragment_with_args", args);
                // pageNumber starts at 0 and counts pages in list order, so the first page's
                // accessibility id is numbered 0.
                GridLink pageLink = new GridLink(Translator.translateContent(mActivity, page.getCaption()), BlankActivity.class, pageExtras, null, String.format(getContext().getString(R.string.acc_id_menu_more_item), pageNumber));
                customPagesLink.getSubOptions().add(pageLink);
                ++pageNumber;
            }
            options.add(customPagesLink);
        }

        return options;
    }

    /**
     * Collapses every group and does nothing before the first initView. The group count comes from
     * mLinks, the same list the adapter shows.
     */
    public void collapseMenu(){
        if (mListView == null || mLinks == null) return;
        for (int i=0; i < mLinks.size(); i++){
            mListView.collapseGroup(i);
        }
    }
}
