/*
 * Shows the signed-in resident's profile as a read-only screen. It covers contact and phone
 * details, SMS and notification settings, subscription switches, bulletin board options, lease,
 * rent, utility billing and vehicles. ProfileGetTask loads the resident from the web service into
 * mResident and the edit permission into mCanEditProfile, and onProfileUpdated then fills every
 * resident-dependent view from those fields and from the stored resident profile. onResume fetches
 * on first show or after an edit, and otherwise redraws from the resident it already holds. The
 * three AsyncTask subclasses share one pattern: a failure in doInBackground is recorded on the web
 * service object and the task cancels itself, so onCancelled handles it instead of onPostExecute.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.alfuttaim.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.alfuttaim.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.LinkMovementMethodExtension;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileEnhancedSecurityOptInWs;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileGetWs;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileSMSConfirmationSendWs;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the target fragment for the edit screen and the web pages it opens, which reach it
 * through onProfileEditCompleted, setActionBarTitle and onWebViewCompleted. When a replace
 * transaction covers this fragment, its view is destroyed but the instance stays on the back
 * stack. mResident and the flags therefore survive, and onResume can redraw the rebuilt view
 * without a new fetch.
 */
public class ProfileFragment extends Fragment implements Common.OnBackClickListener, ProfileEditFragment.ProfileEditCallback, WebViewFragment.WebViewFragmentCallback {

    /**
     * Passed to WebViewFragment as an argument when SecurityOptInTask opens the email confirmation
     * page. No other page opened here receives it.
     */
    public static final String FRAGMENT_NAME = "profile_fragment";
    /**
     * Bound in onCreateView. ProfileGetTask writes the server narrative into it and opens the
     * narrative dialog when that text is non-empty. Its action button is hidden, so the bar only
     * carries the narrative.
     */
    private BottomMenuBar mBottomMenuBar;

    //region Members

    private boolean mCanEditProfile = false;
    /**
     * Set by onProfileEditCompleted and read by onResume. When it is true, onResume shows the
     * updated snackbar, clears the flag and fetches again instead of redrawing the old mResident.
     * onWebViewCompleted clears it because that path starts its own fetch.
     */
    private boolean mDidEditProfile = false;
    /**
     * Set from the edit callback. The next fetch that reaches the end of onPostExecute shows a
     * persistent snackbar with an OK action, whether that fetch succeeded or reported a server
     * message. It then clears the flag, so the message appears once.
     */
    private boolean mShouldShowEmailChangedMessage = false;
    /**
     * Null until the first successful fetch. While it is null, onProfileUpdated returns at once
     * and the more-options item stays hidden. Each fetch replaces it as a whole, and it is handed
     * to ProfileEditFragment when editing starts. mCanEditProfile, declared above it, starts
     * false, so the edit action stays hidden until a fetch allows it.
     */
    private Resident mResident;

    //endregion

    //region Children

    private ProfileGetTask mProfileGetTask;
    /**
     * Each task field holds the latest run of its kind, so a new run can cancel the previous one
     * and onStop can cancel all three. An AsyncTask instance can execute only once, so every
     * start, including the certificate retries, builds a new instance.
     */
    private ResendSMSConfirmationTask mSMSConfirmationTask;
    /**
     * This task shows a blocking progress dialog rather than the inline progress section, so its
     * onCancelled must hide that dialog as well.
     */
    private SecurityOptInTask mSecurityOptInTask;

    //endregion
    //region Private Static Methods

    //region Factory Method

    static public ProfileFragment newInstance() {
        // Takes no arguments: everything the screen shows comes from the fetch after the fragment
        // appears, or from the stored resident profile.
        return new ProfileFragment();
    }

    //endregion

    //endregion

    //region Fragment Members

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu and onPrepareOptionsMenu, so
        // the edit and more actions would not appear.
        setHasOptionsMenu(true);
        // A page added over this screen sets its own title and leaves this screen resumed, so the
        // title is set again when the page closes and this screen is on top once more.
        getParentFragmentManager().addOnBackStackChangedListener(() -> {
            // findFragmentById returns the fragment most recently added to that container. While a
            // web page added on top is still present, this check fails and the title is left to
            // that page.
            if (isResumed() && getParentFragmentManager().findFragmentById(R.id.container_activity_blank_content) == this)
                setActionBarTitle();
        });
    }

    /**
     * Builds only the parts that do not need a fetched resident: refresh, bottom bar, Y1 button
     * wiring, info dialogs, the notification row and switch, and the account deletion link. The
     * residentProfile read here is the stored profile from Common, not the fetched resident. The
     * delete link's click handler keeps a reference to this object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        ResidentProfile residentProfile = Common.getResidentProfile(getActivity());

        //region Refresh

        SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.refresh_fragment_profile);
        // Each pull starts a new ProfileGetTask, whose result goes through the same onPostExecute
        // path as the fetch from onResume. Its onPreExecute sees the layout refreshing and leaves
        // the progress section hidden, so only the pull spinner shows.
        swipeRefresh.setOnRefreshListener(() -> {
            new ProfileGetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        //endregion

        //region Bottom Menu Bar

        mBottomMenuBar = rootView.findViewById(R.id.bmb_fragment_profile_narrative);
        // The bar is used only for its narrative text, so its action button stays gone for the
        // life of the view.
        mBottomMenuBar.getActionButton().setVisibility(View.GONE);
        //endregion

        //region Y1

        boolean isShowY1Section = false;
        // On first creation mResident is still null, so the Y1 section starts hidden with the
        // profile-link wording. When the view is rebuilt after a replace transaction, the kept
        // resident decides at once. onProfileUpdated repeats the same checks after every fetch.
        if (mResident != null && mResident.isY1OptInEnabled())
            // shows full verbiage
            isShowY1Section = true;

        if (mResident != null && mResident.getY1ProfileUrl() != null && mResident.getY1ProfileUrl().length() > 0)
            // shows a click here to go to their webpage link
            isShowY1Section = true;

        // Title, description and button text all follow the opt-in flag: full opt-in wording when
        // it is enabled, and the profile-link wording otherwise.
        rootView.findViewById(R.id.section_fragment_profile_y1).setVisibility(isShowY1Section ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.lbl_fragment_profile_y1_title)).setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_title : R.string.profile_y1_profile_title));
        ((TextView) rootView.findViewById(R.id.lbl_fragment_profile_y1_desc)).setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_desc : R.string.profile_y1_profile_desc));
        Button btnLearnMore = rootView.findViewById(R.id.btn_fragment_profile_y1_learn_more);
        btnLearnMore.setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_learn_more : R.string.profile_y1_manage));
        // mutate() gives this button its own copy of the background drawable, so the color filter
        // does not tint other views that share the same drawable.
        btnLearnMore.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        // The listener reads mResident at click time rather than the value seen when the view was
        // built. A click after a later fetch therefore acts on the newest resident.
        btnLearnMore.setOnClickListener(view -> {
            boolean shouldShowY1Section = false;
            // shows full verbaige
            if (mResident != null && mResident.isY1OptInEnabled())
                shouldShowY1Section = true;
            // shows a click here to go to their webpage link
            if (mResident != null && mResident.getY1ProfileUrl() != null && mResident.getY1ProfileUrl().length() > 0)
                shouldShowY1Section = true;

            if (!shouldShowY1Section)
            // shouldn't even get here
                return;

            // Opt-in wins when both conditions hold. A resident with opt-in enabled and a profile
            // URL gets the confirmation dialog, not the link.
            if (mResident != null && mResident.isY1OptInEnabled()) {
                Common.createWarningDialog(getActivity(), getString(R.string.profile_y1_title), getString(R.string.profile_y1_desc_full),
                        getString(R.string.opt_in),
                        getString(R.string.cancel),
                        (dialog, which) -> {
                            dialog.dismiss();

                            // A previous opt-in run still in flight is cancelled before the field
                            // points at the new run.
                            if (mSecurityOptInTask != null)
                                mSecurityOptInTask.cancel(true);

                            mSecurityOptInTask = new SecurityOptInTask();
                            mSecurityOptInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
            } else {
                // goto webpage link view
                if (mResident != null && mResident.getY1ProfileUrl() != null && mResident.getY1ProfileUrl().length() > 0) {
                    // The page is added over this fragment rather than replacing it, so this view
                    // stays in place. The back stack listener from onCreate restores the title
                    // when the page closes. The target fragment is set so the web page can reach
                    // this fragment.
                    Fragment webViewFragment = WebViewFragment.newInstance(mResident.getY1ProfileUrl(), getString(R.string.profile_y1_title), true, true, "", Common.WebViewType.General, "", "", "");
                    webViewFragment.setTargetFragment(this, 0);

                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    // Every web page opened in this file uses this same transaction tag and back
                    // stack name, whatever its content.
                    fragTransaction.add(R.id.container_activity_blank_content, webViewFragment, "lease_renewal_signing")
                            .addToBackStack("lease_renewal_signing")
                            .commit();
                }
            }
        });
        //endregion

        //region Custom Voice Information Dialog

        rootView.findViewById(R.id.btn_fragment_profile_voice_calls_info).setOnClickListener((view) -> {
            Common.createInformationDialog(getActivity(), "",
                    getString(R.string.profile_voice_call_subscription_notes));
        });

        //endregion

        //region Custom Email Information Dialog

        rootView.findViewById(R.id.btn_fragment_profile_email_info).setOnClickListener((view) -> {
            Common.createInformationDialog(getActivity(), "",
                    getString(R.string.profile_email_subscription_notes));
        });

        //endregion

        //region Push Notifications Settings

        rootView.findViewById(R.id.section_fragment_profile_push_notifications).setOnClickListener((view) -> {
            // Links to this app's notification settings:
            Uri packageURI = Uri.fromParts("package", getActivity().getPackageName(), null);
            // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens the system page for
            // this app, where the user changes notification permission. The read-only switch below
            // is re-read in onResume after the user comes back.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(packageURI);
            startActivity(intent);
        });

        //endregion

        //region Push Notifications Switch

        SwitchCompat swPushNotifications = rootView.findViewById(R.id.switch_fragment_profile_push_notification);
        // Reflects the system-level permission, not a server value. NotificationManagerCompat
        // gives one answer across API levels.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        swPushNotifications.setChecked(areNotificationsEnabled);
        // Disabled and dimmed to 0.7 alpha so it reads as a status indicator. Every switch on this
        // screen gets the same disabled, dimmed and tinted treatment.
        swPushNotifications.setEnabled(false);
        swPushNotifications.setAlpha(0.7f);
        swPushNotifications.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        swPushNotifications.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        swPushNotifications.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        swPushNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // the switch is read-only; notifications are changed in the system settings
        });

        // The identifier is attached only when Common.IS_QA is set, as in every QA block in this
        // file.
        if (Common.IS_QA)
            swPushNotifications.setContentDescription(getString(R.string.acc_id_profile_notifications));

        //endregion

        //region Delete Account

        boolean hasAccountDeleteURL = false;
        // A null or empty deletion URL makes the link do nothing when tapped. When the phrase is
        // found, it also hides the label.
        if (residentProfile.getAccountDeleteURL() != null && residentProfile.getAccountDeleteURL().length() > 0)
            hasAccountDeleteURL = true;

        String deleteString = getString(R.string.profile_privacy);
        String linkPhrase = getString(R.string.profile_privacy_feedback);
        // Both texts come from string resources, so each translation must keep the phrase inside
        // the sentence for the link to appear.
        int linkStart = deleteString.indexOf(linkPhrase);
        int linkEnd = linkPhrase.length() + linkStart;

        // The link styling runs only when the phrase is found; it may end the text.
        // For example, "Tap delete here." with the phrase "delete" gives linkStart 4 and linkEnd
        // 10, so the span covers characters 4 to 9. If the phrase is missing (linkStart -1), this
        // whole block is skipped, and the label keeps whatever text and visibility the layout gave
        // it.
        if (linkStart >= 0 && linkStart < deleteString.length() && linkEnd >= 0 && linkEnd <= deleteString.length() && linkEnd > linkStart) {
            // Color, underline and click handling use the same start and end, so the visible link
            // matches the part that can be tapped.
            Spannable privacyText = new SpannableString(deleteString);
            privacyText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)),
                    linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyText.setSpan(new UnderlineSpan(),
                    linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Copied into a final local because the anonymous ClickableSpan can capture only
            // effectively final variables, and hasAccountDeleteURL is reassigned above.
            final boolean enableAccountDelete = hasAccountDeleteURL;

            privacyText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    // The span is attached even without a URL. In that case the label is gone, and
                    // a click would do nothing.
                    if (enableAccountDelete) {
                        Fragment webViewFragment = WebViewFragment.newInstance(residentProfile.getAccountDeleteURL(), linkPhrase, true, true, "", Common.WebViewType.General, "", "", "");

                        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                        // Added rather than replaced, like the Y1 page, so this view stays under
                        // the web page.
                        fragTransaction.add(R.id.container_activity_blank_content, webViewFragment, "lease_renewal_signing")
                                .addToBackStack("lease_renewal_signing")
                                .commit();
                    }
                }
            }, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView lblDelete = rootView.findViewById(R.id.lbl_fragment_profile_delete);
            lblDelete.setVisibility(hasAccountDeleteURL ? View.VISIBLE : View.GONE);
            // A ClickableSpan receives taps only when the TextView has a link movement method. It
            // is set here before the spanned text is applied.
            lblDelete.setMovementMethod(LinkMovementMethodExtension.getInstance());
            lblDelete.setText(privacyText);
        }

        //endregion

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once the host activity exists. It hides any keyboard left open by the previous
        // screen and logs the view to analytics as a settings screen.
        super.onActivityCreated(savedInstanceState);

        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Settings.name());
    }

    @Override
    public void onResume() {
        // Runs on first show and each time this fragment returns to the top after a replace
        // transaction. Pages added on top do not pause it, which is why the back stack listener
        // handles titles for them.
        super.onResume();

        Common.hideSoftKeyboard(getActivity());
        Common.checkUserInactivity(getActivity());

        // Same title, action bar and status bar styling as setActionBarTitle. It is applied on
        // every resume so the bar matches this screen after returning from another one.
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            //set Background color
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Passing null restores the theme's default up indicator.
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }
        Window window = getActivity().getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));

        // Fetch when there is no resident yet, or after an edit. Otherwise redraw the kept
        // resident; a view rebuilt after a replace transaction needs this because onCreateView
        // fills only the parts that need no resident.
        if (mResident == null || mDidEditProfile) {
            if (mDidEditProfile && getView() != null) {
                // If we are coming back from successfully editing the profile then inform the user of the change.
                Snackbar.make(getView(), getString(R.string.profile_edit_updated), Snackbar.LENGTH_LONG).show();
            }
            mDidEditProfile = false;
            // Cancelling first keeps a single fetch tracked in mProfileGetTask.
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);

            mProfileGetTask = new ProfileGetTask();
            mProfileGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onProfileUpdated();
        }

        //refresh push notifications setting
        if (getView() != null) {
            //region Push Notifications Switch

            SwitchCompat swPushNotifications = getView().findViewById(R.id.switch_fragment_profile_push_notification);
            // Re-read because the user may have changed notifications in system settings, through
            // the row above, while this fragment was paused.
            boolean areNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            swPushNotifications.setChecked(areNotificationsEnabled);
            //endregion
        }

    }

    @Override
    public void onStop() {
        // Cancels all three tasks when the fragment leaves the screen. The try block keeps a
        // failure while cancelling from skipping super.onStop.
        try {
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);
            if (mSMSConfirmationTask != null)
                mSMSConfirmationTask.cancel(true);
            if (mSecurityOptInTask != null)
                mSecurityOptInTask.cancel(true);
        } catch (Exception e) {
            Common.logException(e);
        }

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility of these items is left to onPrepareOptionsMenu. Here the more icon is only
        // wrapped with DrawableCompat and tinted to the base text color, so the tint applies on
        // all API levels.
        inflater.inflate(R.menu.fragment_profile, menu);
        MenuItem item = menu.findItem(R.id.action_more);
        if (item != null && getActivity() != null) {
            Drawable icon = DrawableCompat.wrap(item.getIcon());
            DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), R.color.c_text_color_base));
            item.setIcon(icon);

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs whenever invalidateOptionsMenu is called, which the fetch and onProfileUpdated both
        // trigger. Visibility therefore follows the latest mCanEditProfile and mResident.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.action_edit) {
                if (Locale.getDefault() != null && Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) { // reduce font of nl
                    // toString() drops any span set by an earlier prepare. Repeated calls
                    // therefore leave one 0.8 span instead of shrinking the title again each time.
                    Spannable span = new SpannableString(menu.getItem(i).getTitle().toString());
                    span.setSpan(new RelativeSizeSpan(0.8f), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuItem.setTitle(span);
                }

                // Edit and the hidden item are exact opposites chosen by mCanEditProfile. Exactly
                // one of the two is visible.
                menuItem.setVisible(mCanEditProfile);

                if (Common.IS_QA)
                    MenuItemCompat.setContentDescription(menu.getItem(i), getString(R.string.acc_id_edit));
            } else if (menuItem.getItemId() == R.id.action_more) {
                // Shown only when a resident is loaded and at least one of the four options would
                // be listed, so the dropdown built in onOptionsItemSelected is never empty.
                menuItem.setVisible(mResident != null && (mResident.isEarlyMoveOutEnabled() || mResident.isUnitTransferEnabled() || mResident.isWaitlistOfferEnabled() || mResident.isManageOccupantsEnabled()));
            } else if (menuItem.getItemId() == R.id.action_hidden) {
                menuItem.setVisible(!mCanEditProfile);
            } else {
                // Any other item is hidden. The action_hidden case is handled by the branch above,
                // so this comparison is always false here.
                menu.getItem(i).setVisible((menuItem.getItemId() == R.id.action_hidden));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the edit and more items handled here. Any other item, or edit while
        // editing is not allowed, goes to the superclass.
        boolean isMenuSet = false;

        if (item.getItemId() == R.id.action_edit) {

            if (mCanEditProfile && getFragmentManager() != null) {

                isMenuSet = true;

                // The edit screen replaces this one, so this view is destroyed and rebuilt on
                // return. onProfileEditCompleted sets the flag that makes the next onResume fetch
                // again.
                ProfileEditFragment fragment = ProfileEditFragment.newInstance(mResident);
                fragment.setTargetFragment(this, 0);

                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.container_activity_blank_content, fragment, "profile_edit_fragment")
                        .addToBackStack("profile_edit_fragment")
                        .commit();
            }
        } else if (item.getItemId() == R.id.action_more) {
            isMenuSet = true;

            // The entries are added in a fixed order: occupants, waitlist offer, early move-out,
            // unit transfer.
            ArrayList<String> options = new ArrayList<String>();

            // mResident is non-null here because onPrepareOptionsMenu shows this item only once a
            // resident is loaded. Options are added only for the features the resident has
            // enabled.
            if (mResident.isManageOccupantsEnabled())
                options.add(getString(R.string.profile_option_manage_occupants));

            if (mResident.isWaitlistOfferEnabled())
                options.add(getString(R.string.profile_option_waitlist_offer));

            if (mResident.isEarlyMoveOutEnabled())
                options.add(getString(R.string.profile_option_early_move_out));

            if (mResident.isUnitTransferEnabled())
                options.add(getString(R.string.profile_option_unit_transfer));

            // The dropdown view is never placed in a layout. It stays gone and is used only to
            // show its options dialog.
            IconActionDropDown actionDropDown = new IconActionDropDown(getActivity());
            actionDropDown.setVisibility(View.GONE);
            actionDropDown.setTitle(getString(R.string.profile_options));
            actionDropDown.setOptions(options);
            // Options are matched by their displayed names, compared without case against the same
            // string resources, so the mapping holds in any language. The chosen name becomes the
            // page title and selects a script that clicks one element on the profile page. An
            // unmatched name leaves the script empty and simply opens the page, and nothing opens
            // when the resident has no profile URL.
            actionDropDown.setOnOptionSelectedListener((view, name, position) -> {
                // go to webview
                if (mResident != null && mResident.getProfileUrl() != null && mResident.getProfileUrl().length() > 0) {

                    String postBack = "";

                    if (name.compareToIgnoreCase(getString(R.string.profile_option_manage_occupants)) == 0)
                        postBack = "document.getElementById('AddRoommates').click();";
                    else if (name.compareToIgnoreCase(getString(R.string.profile_option_waitlist_offer)) == 0)
                        postBack = "document.getElementById('OfferAcceptance').click();";
                    else if (name.compareToIgnoreCase(getString(R.string.profile_option_early_move_out)) == 0)
                        postBack = "document.getElementById('NotifyMO').click();";
                    else if (name.compareToIgnoreCase(getString(R.string.profile_option_unit_transfer)) == 0)
                        postBack = "document.getElementById('UnitTransfer').click();";

                    // This page replaces this fragment, unlike the Y1 page, so this view is
                    // rebuilt and redrawn by onResume when the page closes.
                    Fragment webViewFragment = WebViewFragment.newInstance(mResident.getProfileUrl(), name, false, true, postBack, Common.WebViewType.General, "", "", "");
                    webViewFragment.setTargetFragment(this, 0);

                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    fragTransaction.replace(R.id.container_activity_blank_content, webViewFragment, "lease_renewal_signing")
                            .addToBackStack("lease_renewal_signing")
                            .commit();
                }
            });
            actionDropDown.showOptionsDialog();
        }

        if (!isMenuSet) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void onProfileUpdated() {
        // Fills every resident-dependent view from mResident and the stored residentProfile. It is
        // the only place most sections get their values, so a new profile field must be added
        // here. Each text field is disabled after its text is set, which keeps the whole screen
        // read-only.
        if (getView() == null || mResident == null) {
            // The response may have returned while the activity was destroyed.
            return;
        }

        // The layout starts the main section hidden, so that a failed first fetch shows only the
        // error label. A fetched profile shows it here.
        getView().findViewById(R.id.section_fragment_profile_main).setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            // Refreshes the menu so the edit and more items match the resident about to be drawn.
            getActivity().invalidateOptionsMenu();
        }

        ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
        boolean formatPhoneNumbers = false;

        // Only an empty country code, or "us" or "ca" in any case, turns on PhoneNumberUtils
        // formatting. For example, "ca" formats the numbers, while "ae" keeps them as stored. This
        // applies only to the plain fields, not to the country picker path.
        if ((residentProfile.getCountryCode() == null || residentProfile.getCountryCode().length() == 0) ||
                residentProfile.getCountryCode().equalsIgnoreCase("us") ||
                residentProfile.getCountryCode().equalsIgnoreCase("ca"))
            formatPhoneNumbers = true;

        //region Y1

        boolean isShowY1Section = false;
        // Same Y1 rules as in onCreateView, repeated because that method runs before the first
        // fetch sets mResident. The button's click listener from onCreateView stays in place.
        if (mResident != null && mResident.isY1OptInEnabled())
            // shows full verbaige
            isShowY1Section = true;

        if (mResident != null && mResident.getY1ProfileUrl() != null && mResident.getY1ProfileUrl().length() > 0)
            // shows a click here to go to their web page link
            isShowY1Section = true;

        getView().findViewById(R.id.section_fragment_profile_y1).setVisibility(isShowY1Section ? View.VISIBLE : View.GONE);
        ((TextView) getView().findViewById(R.id.lbl_fragment_profile_y1_title)).setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_title : R.string.profile_y1_profile_title));
        ((TextView) getView().findViewById(R.id.lbl_fragment_profile_y1_desc)).setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_desc : R.string.profile_y1_profile_desc));
        ((Button)getView().findViewById(R.id.btn_fragment_profile_y1_learn_more)).setText(getString(mResident != null && mResident.isY1OptInEnabled() ? R.string.profile_y1_learn_more : R.string.profile_y1_manage));

        //endregion

        View sectionName = getView().findViewById(R.id.section_fragment_profile_name);
        // Hidden only when both names are empty. Otherwise it shows first and last name joined by
        // one space, so a missing first name leaves a leading space.
        sectionName.setVisibility(mResident.getFirstName().length() > 0 || mResident.getLastName().length() > 0 ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_name));
        ((TextInputEditText) sectionName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getFirstName() + " " + mResident.getLastName());
        sectionName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionNickName = getView().findViewById(R.id.section_fragment_profile_nick_name);
        sectionNickName.setVisibility(View.VISIBLE);
        ((TextInputLayout) sectionNickName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_nick_name));
        ((TextInputEditText) sectionNickName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getNickName());
        sectionNickName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        //Tenant Code
        View sectionResidentID = getView().findViewById(R.id.section_fragment_profile_resident_id);
        // Tenant code visibility and value come from the stored profile, not from the fetched
        // resident.
        sectionResidentID.setVisibility(residentProfile.showTenantCode() ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionResidentID.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_resident_id));
        ((TextInputEditText) sectionResidentID.findViewById(R.id.txt_list_item_edit_text)).setText(residentProfile.getTenantCode());
        sectionResidentID.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionEmail = getView().findViewById(R.id.section_fragment_profile_email);
        sectionEmail.setVisibility(mResident.getEmail().length() > 0 ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionEmail.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.email));
        ((TextInputEditText) sectionEmail.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getEmail());
        sectionEmail.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        EditText edtPhone1;
        // With the country picker, each phone uses its _new section and the picker takes the
        // stored full number. Otherwise the plain section shows the number, formatted when
        // formatPhoneNumbers is true. The other variant is hidden, so only one of each pair shows,
        // and phones 2 and 3 and the SMS number repeat the same choice.
        if (residentProfile.showPhoneCountryPicker()) {
            getView().findViewById(R.id.section_fragment_profile_phone_1).setVisibility(View.GONE);
            getView().findViewById(R.id.section_fragment_profile_phone_1_new).setVisibility(View.VISIBLE);
            View sectionPhone1 = getView().findViewById(R.id.section_fragment_profile_phone_1_new);
            TextInputLayout inputPhone1 = sectionPhone1.findViewById(R.id.input_fragment_profile_phone1);
            edtPhone1 = sectionPhone1.findViewById(R.id.txt_fragment_profile_phone1);
            CountryCodePicker ccp = getView().findViewById(R.id.ccp_fragment_profile_phone1);
            sectionPhone1.setVisibility(View.VISIBLE);
            // The label is recased to an upper first letter and lower rest, so "MOBILE" becomes
            // "Mobile". The plain path uses the label as stored.
            inputPhone1.setHint(mResident.getPhoneLabel1().substring(0, 1).toUpperCase() + mResident.getPhoneLabel1().substring(1).toLowerCase());
            ccp.registerCarrierNumberEditText(edtPhone1);
            ccp.setCountryAutoDetectionPref(CountryCodePicker.AutoDetectionPref.LOCALE_NETWORK_SIM);
            ccp.setAutoDetectedCountry(false);
            // The edit text is registered before setFullNumber, so the picker can split the stored
            // number between its country and the local digits shown in edtPhone1.
            ccp.setFullNumber(mResident.getPhone1());
            edtPhone1.setEnabled(false);
        } else {
            getView().findViewById(R.id.section_fragment_profile_phone_1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.section_fragment_profile_phone_1_new).setVisibility(View.GONE);

            View sectionPhone1 = getView().findViewById(R.id.section_fragment_profile_phone_1);
            sectionPhone1.setVisibility(View.VISIBLE);
            ((TextInputLayout) sectionPhone1.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel1());
            edtPhone1 = sectionPhone1.findViewById(R.id.txt_list_item_edit_text);
            String phone1Text = mResident.getPhone1();
            if (formatPhoneNumbers)
                phone1Text = PhoneNumberUtils.formatNumber(phone1Text);
            edtPhone1.setText(phone1Text);
            edtPhone1.setEnabled(false);
        }

        EditText edtPhone2;
        if (residentProfile.showPhoneCountryPicker()) {
            getView().findViewById(R.id.section_fragment_profile_phone_2).setVisibility(View.GONE);
            getView().findViewById(R.id.section_fragment_profile_phone_2_new).setVisibility(View.VISIBLE);
            View sectionPhone2 = getView().findViewById(R.id.section_fragment_profile_phone_2_new);
            TextInputLayout inputPhone2 = sectionPhone2.findViewById(R.id.input_fragment_profile_phone2);
            edtPhone2 = sectionPhone2.findViewById(R.id.txt_fragment_profile_phone2);

            CountryCodePicker ccp = getView().findViewById(R.id.ccp_fragment_profile_phone2);
            sectionPhone2.setVisibility(View.VISIBLE);
            // Same recasing as phone 1, so "HOME" shows as "Home".
            inputPhone2.setHint(mResident.getPhoneLabel2().substring(0, 1).toUpperCase() + mResident.getPhoneLabel2().substring(1).toLowerCase());
            ccp.registerCarrierNumberEditText(edtPhone2);
            ccp.setCountryAutoDetectionPref(CountryCodePicker.AutoDetectionPref.LOCALE_NETWORK_SIM);
            ccp.setAutoDetectedCountry(false);
            ccp.setFullNumber(mResident.getPhone2());
            edtPhone2.setEnabled(false);
        } else {
            getView().findViewById(R.id.section_fragment_profile_phone_2).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.section_fragment_profile_phone_2_new).setVisibility(View.GONE);

            View sectionPhone2 = getView().findViewById(R.id.section_fragment_profile_phone_2);
            sectionPhone2.setVisibility(View.VISIBLE);
            ((TextInputLayout) sectionPhone2.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel2());
            edtPhone2 = sectionPhone2.findViewById(R.id.txt_list_item_edit_text);
            String phone2 = mResident.getPhone2();
            if (formatPhoneNumbers)
                phone2 = PhoneNumberUtils.formatNumber(phone2);
            edtPhone2.setText(phone2);
            edtPhone2.setEnabled(false);
        }

        EditText edtPhone3;
        if (residentProfile.showPhoneCountryPicker()) {
            getView().findViewById(R.id.section_fragment_profile_phone_3).setVisibility(View.GONE);
            getView().findViewById(R.id.section_fragment_profile_phone_3_new).setVisibility(View.VISIBLE);
            View sectionPhone3 = getView().findViewById(R.id.section_fragment_profile_phone_3_new);
            TextInputLayout inputPhone3 = sectionPhone3.findViewById(R.id.input_fragment_profile_phone3);
            edtPhone3 = sectionPhone3.findViewById(R.id.txt_fragment_profile_phone3);

            CountryCodePicker ccp = getView().findViewById(R.id.ccp_fragment_profile_phone3);
            sectionPhone3.setVisibility(View.VISIBLE);
            inputPhone3.setHint(mResident.getPhoneLabel3().substring(0, 1).toUpperCase() + mResident.getPhoneLabel3().substring(1).toLowerCase());
            ccp.registerCarrierNumberEditText(edtPhone3);
            ccp.setCountryAutoDetectionPref(CountryCodePicker.AutoDetectionPref.LOCALE_NETWORK_SIM);
            ccp.setAutoDetectedCountry(false);
            ccp.setFullNumber(mResident.getPhone3());
            edtPhone3.setEnabled(false);
        } else {
            getView().findViewById(R.id.section_fragment_profile_phone_3).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.section_fragment_profile_phone_3_new).setVisibility(View.GONE);

            View sectionPhone3 = getView().findViewById(R.id.section_fragment_profile_phone_3);
            sectionPhone3.setVisibility(View.VISIBLE);
            ((TextInputLayout) sectionPhone3.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel3());
            edtPhone3 = sectionPhone3.findViewById(R.id.txt_list_item_edit_text);
            String phone3Text = mResident.getPhone3();
            if (formatPhoneNumbers)
                phone3Text = PhoneNumberUtils.formatNumber(phone3Text);
            edtPhone3.setText(phone3Text);
            edtPhone3.setEnabled(false);
        }

        EditText edtSMS;
        if (residentProfile.showPhoneCountryPicker()) {
            getView().findViewById(R.id.section_fragment_profile_phone_sms).setVisibility(View.GONE);
            getView().findViewById(R.id.section_fragment_profile_phone_sms_new).setVisibility(View.VISIBLE);
            View sectionSMS = getView().findViewById(R.id.section_fragment_profile_phone_sms_new);
            TextInputLayout inputPhoneSMS = sectionSMS.findViewById(R.id.input_fragment_profile_phone_sms);
            edtSMS = sectionSMS.findViewById(R.id.txt_fragment_profile_phone_sms);

            CountryCodePicker ccp = getView().findViewById(R.id.ccp_fragment_profile_phone_sms);
            // The SMS number row follows hideSMSOption, unlike phones 1 to 3, which always show.
            sectionSMS.setVisibility(mResident.hideSMSOption() ? View.GONE : View.VISIBLE);
            inputPhoneSMS.setHint(getString(R.string.profile_phone_sms));
            ccp.registerCarrierNumberEditText(edtSMS);
            ccp.setCountryAutoDetectionPref(CountryCodePicker.AutoDetectionPref.LOCALE_NETWORK_SIM);
            ccp.setAutoDetectedCountry(false);
            // A one-character stored SMS number shows as empty: "1" gives a blank field, while a
            // longer number is passed through unchanged.
            ccp.setFullNumber(mResident.getSMSPhoneNumber().length() == 1 ? "" : mResident.getSMSPhoneNumber());
            edtSMS.setEnabled(false);
        } else {
            getView().findViewById(R.id.section_fragment_profile_phone_sms).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.section_fragment_profile_phone_sms_new).setVisibility(View.GONE);

            View sectionSMS = getView().findViewById(R.id.section_fragment_profile_phone_sms);
            sectionSMS.setVisibility(mResident.hideSMSOption() ? View.GONE : View.VISIBLE);
            ((TextInputLayout) sectionSMS.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_phone_sms));
            String sms = mResident.getSMSPhoneNumber();
            // Formatting runs before the one-character check, so the check below tests the length
            // of the formatted text.
            if (formatPhoneNumbers)
                sms = PhoneNumberUtils.formatNumber(sms);
            edtSMS = sectionSMS.findViewById(R.id.txt_list_item_edit_text);
            edtSMS.setText(sms.length() == 1 ? "" : sms);
            edtSMS.setEnabled(false);
        }

        // The switch shows the inverse of the opt-out flag, so a resident who opted out sees it
        // off.
        getView().findViewById(R.id.section_fragment_profile_sms).setVisibility(mResident.hideSMSOption() ? View.GONE : View.VISIBLE);
        SwitchCompat swAllowSms = getView().findViewById(R.id.switch_fragment_profile_allow_sms);
        swAllowSms.setChecked(!mResident.isOptOutOfSMS());
        swAllowSms.setEnabled(false);
        swAllowSms.setAlpha(0.7f);
        swAllowSms.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        swAllowSms.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        swAllowSms.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        View lblResendConfirmation = getView().findViewById(R.id.lbl_fragment_profile_sms_resend_confirmation);
        // Status 1 shows the resend link and status 2 shows the confirmed label; any other status
        // hides both. The click listener is set again on every redraw and replaces the previous
        // one.
        lblResendConfirmation.setVisibility(mResident.getSMSOptInStatus() == 1 ? View.VISIBLE : View.GONE);
        lblResendConfirmation.setOnClickListener(view -> {
            if (mSMSConfirmationTask != null)
                mSMSConfirmationTask.cancel(true);

            mSMSConfirmationTask = new ResendSMSConfirmationTask();
            // Like the other tasks, a running resend is cancelled first. A successful resend
            // starts a profile fetch so these status labels update.
            mSMSConfirmationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        getView().findViewById(R.id.lbl_fragment_profile_sms_confirmed).setVisibility(mResident.getSMSOptInStatus() == 2 ? View.VISIBLE : View.GONE);

        getView().findViewById(R.id.lbl_fragment_profile_sms_disclosure).setOnClickListener((view -> {
            // Falls back to a fixed address when the stored profile has no disclosure URL.
            String disclosure = residentProfile.getSMSDisclosureURL();

            if (disclosure == null || disclosure.length() == 0)
                disclosure = "https://www.sms-disclosure.example";
            // Opened with replace and an empty title. No target fragment is set here, unlike the
            // Y1 and options pages.
            Fragment webViewFragment = WebViewFragment.newInstance(disclosure, "", true, true, "", Common.WebViewType.General, "", "", "");
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.container_activity_blank_content, webViewFragment, "lease_renewal_signing")
                    .addToBackStack("lease_renewal_signing")
                    .commit();
        }));

        String pmoc = "";
        // Text, Email and Call map to their labels; any other value shows the none-selected text.
        switch (mResident.getPreferredMoC()) {
            case Text:
                pmoc = getString(R.string.text);
                break;
            case Email:
                pmoc = getString(R.string.email);
                break;
            case Call:
                pmoc = getString(R.string.call);
                break;
            default:
                pmoc = getString(R.string.profile_moc_none_select);
                break;
        }

        View sectionPmoc = getView().findViewById(R.id.section_fragment_profile_preferred_method_of_contact);
        sectionPmoc.setVisibility(Common.getResidentProfile(getActivity()).shouldShowPreferredMoC() ? View.VISIBLE : View.GONE);
        ((TextInputEditText) sectionPmoc.findViewById(R.id.txt_list_item_edit_text)).setText(pmoc);
        ((TextInputLayout) sectionPmoc.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_moc));
        sectionPmoc.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionWallDisplayName = getView().findViewById(R.id.section_fragment_profile_bb_display_name);
        sectionWallDisplayName.setVisibility((residentProfile.showBulletinBoard()) ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionWallDisplayName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_wall_display_name));
        ((TextInputEditText) sectionWallDisplayName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getWallDisplayName());
        sectionWallDisplayName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Daily and Weekly map to their labels; any other digest value shows the none text.
        String emailNotificationDisplayValue = getString(R.string.none);
        if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Daily)
            emailNotificationDisplayValue = getString(R.string.daily);
        else if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Weekly)
            emailNotificationDisplayValue = getString(R.string.weekly);

        View sectionEmailNotification = getView().findViewById(R.id.section_fragment_profile_bb_email_notification);
        sectionEmailNotification.setVisibility((residentProfile.showBulletinBoard()) ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionEmailNotification.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_wall_email_option));
        ((TextInputEditText) sectionEmailNotification.findViewById(R.id.txt_list_item_edit_text)).setText(emailNotificationDisplayValue);
        sectionEmailNotification.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        getView().findViewById(R.id.section_fragment_profile_all_pm_from_wall).setVisibility((residentProfile.showBulletinBoard()) ? View.VISIBLE : View.GONE);
        SwitchCompat swAllowPMFromWalls = getView().findViewById(R.id.switch_fragment_profile_allow_pms_from_walls);
        swAllowPMFromWalls.setChecked(mResident.allowPMsFromWall());
        swAllowPMFromWalls.setEnabled(false);
        swAllowPMFromWalls.setAlpha(0.7f);
        swAllowPMFromWalls.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        swAllowPMFromWalls.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        swAllowPMFromWalls.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        SwitchCompat swAllowVoiceCalls = getView().findViewById(R.id.switch_fragment_profile_subscribe_to_voice);
        swAllowVoiceCalls.setChecked(mResident.isSubscribeToVoiceCalls());
        swAllowVoiceCalls.setEnabled(false);
        swAllowVoiceCalls.setAlpha(0.7f);
        swAllowVoiceCalls.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        swAllowVoiceCalls.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        swAllowVoiceCalls.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        SwitchCompat swAllowEmails = getView().findViewById(R.id.switch_fragment_profile_email_opt_in);
        swAllowEmails.setChecked(mResident.isSubscribeToEmails());
        swAllowEmails.setEnabled(false);
        swAllowEmails.setAlpha(0.7f);
        swAllowEmails.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        swAllowEmails.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        swAllowEmails.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // The address shows line one, a newline, then the city, state and zip line built by
        // Formatter. The row is hidden only when both parts are empty.
        String address2 = Formatter.buildAddressCityLine(mResident.getAddress().getCity(), mResident.getAddress().getState(), mResident.getAddress().getZipCode());
        View sectionAddress = getView().findViewById(R.id.section_fragment_profile_address);
        sectionAddress.setVisibility(mResident.getAddress().getAddressLine1().length() > 0 || address2.length() > 0 ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionAddress.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_address));
        ((TextInputEditText) sectionAddress.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getAddress().getAddressLine1() + "\n" + address2);
        sectionAddress.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // The lease start row has no visibility rule of its own. The whole lease section is shown
        // or hidden by hideLeaseInfo further down.
        View sectionLeaseFrom = getView().findViewById(R.id.section_fragment_profile_lease_from);
        ((TextInputLayout) sectionLeaseFrom.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_lease_from));
        ((TextInputEditText) sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.fromCalendarToString(mResident.getLeaseFromDate(), Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionLeaseTo = getView().findViewById(R.id.section_fragment_profile_lease_to);
        // Only the lease end row follows hideLeaseTerm; the start row stays visible within the
        // section.
        sectionLeaseTo.setVisibility(mResident.hideLeaseTerm() ? View.GONE : View.VISIBLE);
        ((TextInputLayout) sectionLeaseTo.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_lease_to));
        ((TextInputEditText) sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.fromCalendarToString(mResident.getLeaseToDate(), Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // A due day of 0 or less shows a blank value. Day 1 shows Formatter's ordinal for 1
        // followed by the of-the-month text.
        View sectionRentDue = getView().findViewById(R.id.section_fragment_profile_rent_due);
        ((TextInputLayout) sectionRentDue.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_rent_due));
        ((TextInputEditText) sectionRentDue.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getDueDay() <= 0 ? "" : Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mResident.getDueDay()) + " " + getString(R.string.of_the_month));
        // The rent due and rent rows show only when the stored country is "uae" in any case and
        // the rent period is non-empty. For a length, the != 0 test here and the > 0 test below
        // mean the same thing.
        sectionRentDue.setVisibility(residentProfile.getCountry() != null && residentProfile.getCountry().equalsIgnoreCase("uae") && residentProfile.getRentPeriod() != null && residentProfile.getRentPeriod().length() != 0 ? View.VISIBLE : View.GONE);
        sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionRent = getView().findViewById(R.id.section_fragment_profile_rent);
        // The hint includes the rent period, and the amount is formatted with the currency code
        // Common gives for this activity.
        sectionRent.setVisibility(residentProfile.getCountry() != null && residentProfile.getCountry().equalsIgnoreCase("uae") && residentProfile.getRentPeriod() != null && residentProfile.getRentPeriod().length() > 0 ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionRent.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_rent, residentProfile.getRentPeriod()));
        ((TextInputEditText) sectionRent.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.getCurrencyFormatter(Common.getCurrencyCode(getActivity())).format(residentProfile.getRent()));
        sectionRent.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionUB = getView().findViewById(R.id.section_fragment_profile_ub);
        sectionUB.setVisibility(mResident.isUBProperty() ? View.VISIBLE : View.GONE);
        if (mResident.isUBProperty()) {
            // The default statement type is shown only when the type is still Unknown and the
            // resident never changed it. Unknown with a recorded change shows Unknown's own text.
            boolean shouldShowDefault = mResident.getUBStatementType() == Common.ProfileUBStatementType.Unknown && !mResident.hasChangedUBStatementType();
            String value = Formatter.fromUBStatementTypeToString(getContext(), shouldShowDefault ? mResident.getUBStatementTypeDefault() : mResident.getUBStatementType());
            ((TextInputEditText) sectionUB.findViewById(R.id.txt_list_item_edit_text)).setText(value);
            ((TextInputLayout) sectionUB.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_ub_title));
        }

        View sectionUBRefundType = getView().findViewById(R.id.section_fragment_profile_ub_refund_type);
        // The refund type row, like the statement row above it, gets its text and hint only when
        // shown. A hidden row keeps whatever it held before.
        sectionUBRefundType.setVisibility(mResident.showUBRefundType() ? View.VISIBLE : View.GONE);
        if (mResident.showUBRefundType()) {
            String value = Formatter.fromUBRefundTypeToString(getContext(), mResident.getUBRefundType());
            ((TextInputEditText) sectionUBRefundType.findViewById(R.id.txt_list_item_edit_text)).setText(value);
            ((TextInputLayout) sectionUBRefundType.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_ub_refund_title));
        }

        // The four vehicles are read once here for the presence checks. The field rows below call
        // the getters again.
        Vehicle vehicle1 = mResident.getVehicle1();
        Vehicle vehicle2 = mResident.getVehicle2();
        Vehicle vehicle3 = mResident.getVehicle3();
        Vehicle vehicle4 = mResident.getVehicle4();

        //Lease Section
        getView().findViewById(R.id.section_fragment_profile_lease).setVisibility(mResident.hideLeaseInfo() ? View.GONE : View.VISIBLE);

        //Vehicle Section
        getView().findViewById(R.id.section_fragment_profile_vehicle).setVisibility(mResident.hideVehicleInfo() ? View.GONE : View.VISIBLE);

        boolean hasVehicle1 = false;
        boolean hasVehicle2 = false;
        boolean hasVehicle3 = false;
        boolean hasVehicle4 = false;

        // A vehicle counts when make, model, plate or color is non-empty or the year is positive;
        // the plate state alone does not count. When none of the four counts, the no-vehicles
        // label shows. The field rows keep their visibility either way.
        if (vehicle1 != null && (vehicle1.getMake().length() > 0 || vehicle1.getModel().length() > 0 || vehicle1.getLicensePlateNumber().length() > 0 || vehicle1.getColor().length() > 0 || vehicle1.getYear() > 0))
            hasVehicle1 = true;

        if (vehicle2 != null && (vehicle2.getMake().length() > 0 || vehicle2.getModel().length() > 0 || vehicle2.getLicensePlateNumber().length() > 0 || vehicle2.getColor().length() > 0 || vehicle2.getYear() > 0))
            hasVehicle2 = true;

        if (vehicle3 != null && (vehicle3.getMake().length() > 0 || vehicle3.getModel().length() > 0 || vehicle3.getLicensePlateNumber().length() > 0 || vehicle3.getColor().length() > 0 || vehicle3.getYear() > 0))
            hasVehicle3 = true;

        if (vehicle4 != null && (vehicle4.getMake().length() > 0 || vehicle4.getModel().length() > 0 || vehicle4.getLicensePlateNumber().length() > 0 || vehicle4.getColor().length() > 0 || vehicle4.getYear() > 0))
            hasVehicle4 = true;

        getView().findViewById(R.id.lbl_fragment_profile_no_vehicles).setVisibility(hasVehicle1 || hasVehicle2 || hasVehicle3 || hasVehicle4 ? View.GONE : View.VISIBLE);

        // Each row shows an empty string when that vehicle is null. A year of 0 shows blank
        // instead of "0", and vehicles 2 to 4 follow the same pattern.
        View sectionV1Make = getView().findViewById(R.id.section_fragment_profile_vehicle_1_make);
        ((TextInputLayout) sectionV1Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionV1Make.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getMake());
        sectionV1Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV1Model = getView().findViewById(R.id.section_fragment_profile_vehicle_1_model);
        ((TextInputLayout) sectionV1Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionV1Model.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getModel());
        sectionV1Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV1Year = getView().findViewById(R.id.section_fragment_profile_vehicle_1_year);
        ((TextInputLayout) sectionV1Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        ((TextInputEditText) sectionV1Year.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null || mResident.getVehicle1().getYear() == 0 ? "" : Integer.toString(mResident.getVehicle1().getYear()));
        sectionV1Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV1Color = getView().findViewById(R.id.section_fragment_profile_vehicle_1_color);
        ((TextInputLayout) sectionV1Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionV1Color.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getColor());
        sectionV1Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV1LPN = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_number);
        ((TextInputLayout) sectionV1LPN.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionV1LPN.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getLicensePlateNumber());
        sectionV1LPN.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV1LPState = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_state);
        ((TextInputLayout) sectionV1LPState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionV1LPState.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getLicensePlateState());
        sectionV1LPState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2Make = getView().findViewById(R.id.section_fragment_profile_vehicle_2_make);
        ((TextInputLayout) sectionV2Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionV2Make.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getMake());
        sectionV2Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2Model = getView().findViewById(R.id.section_fragment_profile_vehicle_2_model);
        ((TextInputLayout) sectionV2Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionV2Model.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getModel());
        sectionV2Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2Year = getView().findViewById(R.id.section_fragment_profile_vehicle_2_year);
        ((TextInputLayout) sectionV2Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        ((TextInputEditText) sectionV2Year.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null || mResident.getVehicle2().getYear() == 0 ? "" : Integer.toString(mResident.getVehicle2().getYear()));
        sectionV2Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2Color = getView().findViewById(R.id.section_fragment_profile_vehicle_2_color);
        ((TextInputLayout) sectionV2Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionV2Color.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getColor());
        sectionV2Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2LPN = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_number);
        ((TextInputLayout) sectionV2LPN.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionV2LPN.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getLicensePlateNumber());
        sectionV2LPN.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV2LPState = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_state);
        ((TextInputLayout) sectionV2LPState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionV2LPState.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getLicensePlateState());
        sectionV2LPState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3Make = getView().findViewById(R.id.section_fragment_profile_vehicle_3_make);
        ((TextInputLayout) sectionV3Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionV3Make.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getMake());
        sectionV3Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3Model = getView().findViewById(R.id.section_fragment_profile_vehicle_3_model);
        ((TextInputLayout) sectionV3Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionV3Model.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getModel());
        sectionV3Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3Year = getView().findViewById(R.id.section_fragment_profile_vehicle_3_year);
        ((TextInputLayout) sectionV3Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        ((TextInputEditText) sectionV3Year.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null || mResident.getVehicle3().getYear() == 0 ? "" : Integer.toString(mResident.getVehicle3().getYear()));
        sectionV3Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3Color = getView().findViewById(R.id.section_fragment_profile_vehicle_3_color);
        ((TextInputLayout) sectionV3Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionV3Color.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getColor());
        sectionV3Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3LPN = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_number);
        ((TextInputLayout) sectionV3LPN.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionV3LPN.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getLicensePlateNumber());
        sectionV3LPN.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV3LPState = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_state);
        ((TextInputLayout) sectionV3LPState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionV3LPState.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getLicensePlateState());
        sectionV3LPState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4Make = getView().findViewById(R.id.section_fragment_profile_vehicle_4_make);
        ((TextInputLayout) sectionV4Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionV4Make.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getMake());
        sectionV4Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4Model = getView().findViewById(R.id.section_fragment_profile_vehicle_4_model);
        ((TextInputLayout) sectionV4Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionV4Model.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getModel());
        sectionV4Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4Year = getView().findViewById(R.id.section_fragment_profile_vehicle_4_year);
        ((TextInputLayout) sectionV4Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        ((TextInputEditText) sectionV4Year.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null || mResident.getVehicle4().getYear() == 0 ? "" : Integer.toString(mResident.getVehicle4().getYear()));
        sectionV4Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4Color = getView().findViewById(R.id.section_fragment_profile_vehicle_4_color);
        ((TextInputLayout) sectionV4Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionV4Color.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getColor());
        sectionV4Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4LPN = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_number);
        ((TextInputLayout) sectionV4LPN.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionV4LPN.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getLicensePlateNumber());
        sectionV4LPN.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionV4LPState = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_state);
        ((TextInputLayout) sectionV4LPState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionV4LPState.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getLicensePlateState());
        sectionV4LPState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        //region QA
        if (Common.IS_QA) {
            // QA content descriptions go on the text fields and on some section containers.
            // edtPhone1 to edtSMS point at whichever variant, plain or picker, was filled above.
            sectionName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_name));
            sectionResidentID.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_resident_id));
            sectionEmail.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_email));
            edtPhone1.setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_1));
            edtPhone2.setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_2));
            edtPhone3.setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_3));

            edtSMS.setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_sms));
            swAllowSms.setContentDescription(getString(R.string.acc_id_profile_sms_option));
            sectionPmoc.setContentDescription(getString(R.string.acc_id_profile_pmoc));
            sectionAddress.setContentDescription(getString(R.string.acc_id_profile_address));
            sectionLeaseFrom.setContentDescription(getString(R.string.acc_id_profile_lease_from));
            sectionLeaseTo.setContentDescription(getString(R.string.acc_id_profile_lease_to));
            sectionRentDue.setContentDescription(getString(R.string.acc_id_profile_rent_due));
            sectionRent.setContentDescription(getString(R.string.acc_id_profile_rent));
            sectionPmoc.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_pmoc));
            sectionAddress.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_address));
            sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_from));
            sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_to));
            sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent_due));
            sectionRent.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent));
            sectionWallDisplayName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_display_name));
            sectionEmailNotification.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_email_option));
            swAllowPMFromWalls.setContentDescription(getString(R.string.acc_id_profile_bulletin_board_pm));
            swAllowVoiceCalls.setContentDescription(getString(R.string.acc_id_profile_subscribe_voice_call));
            swAllowEmails.setContentDescription(getString(R.string.acc_id_profile_subscribe_email));
            sectionV1Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_make));
            sectionV1Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_model));
            sectionV1Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_year));
            sectionV1Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_color));
            sectionV1LPN.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_plate));
            sectionV1LPState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_1_state));
            sectionV2Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_make));
            sectionV2Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_model));
            sectionV2Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_year));
            sectionV2Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_color));
            sectionV2LPN.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_plate));
            sectionV2LPState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_2_state));
            sectionV3Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_make));
            sectionV3Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_model));
            sectionV3Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_year));
            sectionV3Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_color));
            sectionV3LPN.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_plate));
            sectionV3LPState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_3_state));
            sectionV4Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_make));
            sectionV4Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_model));
            sectionV4Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_year));
            sectionV4Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_color));
            sectionV4LPN.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_plate));
            sectionV4LPState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_4_state));

            sectionV1Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_make));
            sectionV1Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_model));
            sectionV1Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_year));
            sectionV1Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_color));
            sectionV1LPN.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_plate));
            sectionV1LPState.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_state));

            sectionV2Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_make));
            sectionV2Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_model));
            sectionV2Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_year));
            sectionV2Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_color));
            sectionV2LPN.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_plate));
            sectionV2LPState.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_state));

            sectionV3Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_make));
            sectionV3Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_model));
            sectionV3Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_year));
            sectionV3Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_color));
            sectionV3LPN.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_plate));
            sectionV3LPState.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_state));

            sectionV4Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_make));
            sectionV4Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_model));
            sectionV4Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_year));
            sectionV4Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_color));
            sectionV4LPN.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_plate));
            sectionV4LPState.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_state));
        }
        //endregion
    }

    private void onAsyncTaskFailed(String errorMessage) {
        // Restores the content after a failure: it stops the pull spinner, shows the refresh
        // layout and hides the progress section. The error label is shown only while the main
        // section is still gone, which means no profile has been drawn. Once a profile is on
        // screen, a failure leaves it in place with no label.
        try {
            if (getView() != null) {
                SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.refresh_fragment_profile);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);

                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);

                if (getView().findViewById(R.id.section_fragment_profile_main).getVisibility() == View.GONE) {
                    TextView lblError = getView().findViewById(R.id.lbl_fragment_profile_error);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(errorMessage);
                }
            }
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    //endregion

    //region Callback Methods

    @Override
    public boolean onBackClicked() {

        // Always returns false and does nothing else, so this fragment adds no back handling of
        // its own.
        return false;
    }


    //endregion


    //region Implementation of ProfileEditFragment callback methods

    @Override
    public void onProfileEditCompleted(boolean showEmailDialog) {
        // Only records flags. The fetch and both messages happen once this fragment resumes.
        mShouldShowEmailChangedMessage = showEmailDialog;
        mDidEditProfile = true;
    }

    @Override
    public void setActionBarTitle() {

        // Applies the same title, action bar and status bar styling as onResume. The back stack
        // listener calls it when an added page closes, and it is also part of ProfileEditCallback.
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            //set Background color
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
    }

    //endregion

    //region Implementation of WebView callback methods

    @Override
    public void onWebViewCompleted() {
        // Clears mDidEditProfile so a following onResume neither shows the edit snackbar nor
        // starts a second fetch. It then fetches again to reload the profile after the web page.
        mDidEditProfile = false;

        if (mProfileGetTask != null)
            mProfileGetTask.cancel(true);

        mProfileGetTask = new ProfileGetTask();
        mProfileGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //endregion

    //region Async tasks

    private class ProfileGetTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task builds its own web service object. That object holds both the result and the
         * error message or code that the callbacks read.
         */
        private final ProfileGetWs mWebService;

        private ProfileGetTask() {
            mWebService = new ProfileGetWs();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (getView() != null) {
                    getView().announceForAccessibility(getString(R.string.loading_content));

                    // During pull-to-refresh the swipe spinner already shows, so the progress
                    // section replaces the content only for other fetches.
                    if (!((SwipeRefreshLayout) getView().findViewById(R.id.refresh_fragment_profile)).isRefreshing()) {
                        getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Failures are recorded on the web service and the task cancels itself, so AsyncTask
            // calls onCancelled on the main thread instead of onPostExecute. A resident exception
            // keeps its message, a certificate exception sets CERTIFICATE_ERROR, and any other
            // exception is logged with no message.
            try {
                mWebService.getProfile(getActivity());
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                if (getView() == null) {
                    // The response may have returned while the activity was destroyed.
                    return;
                }

                getView().announceForAccessibility(getString(R.string.loading_finished));

                SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.refresh_fragment_profile);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);

                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                getView().findViewById(R.id.lbl_fragment_profile_error).setVisibility(View.GONE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.VISIBLE);

                // Failures caught in doInBackground never reach here, so a timeout code or error
                // message here was set by the web service itself. A timeout logs the user out, and
                // a message goes to onAsyncTaskFailed.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                } else {
                    String message = "";

                    // The narrative is the server's custom narrative, followed by the
                    // unit-transfer text when that feature is enabled, each passed through
                    // formatCustomNarrative. An empty result still sets the bar's text but opens
                    // no dialog.
                    if (mWebService.getCustomNarrative() != null && mWebService.getCustomNarrative().length() > 0) {
                        message = Formatter.formatCustomNarrative(mWebService.getCustomNarrative());
                    }

                    if (mWebService.getResident().isUnitTransferEnabled()) {
                        message += Formatter.formatCustomNarrative(getString(R.string.profile_unit_transfer_disabled));
                    }

                    mBottomMenuBar.setNarrativeText(message);
                    if (message != null && message.length() > 0)
                        mBottomMenuBar.showNarrativeDialog();

                    // Both fields are set before the menu is invalidated and the views drawn,
                    // since both of those read them.
                    mResident = mWebService.getResident();
                    mCanEditProfile = mWebService.canEditProfile();

                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }

                    onProfileUpdated();
                }

                // Runs after success or a server message alike, so the email message appears on
                // the first fetch that completes after the edit.
                if (mShouldShowEmailChangedMessage && getView() != null) {
                    mShouldShowEmailChangedMessage = false;

                    Snackbar snackbar = Snackbar.make(getView(), getString(R.string.profile_edit_updated_email), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(android.R.string.ok), (view) -> snackbar.dismiss());
                    snackbar.show();
                }
            } catch (Exception e) {
                Common.logException(e);

                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // isAdded guards against running after the fragment has left its activity, when
                // getActivity is null and getString would throw.
                if (isAdded()) {
                    // Only the certificate case is told apart here. Every other cancellation
                    // ends in the error message stored in doInBackground, or without one in the
                    // general error text.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            mProfileGetTask = new ProfileGetTask();
                            mProfileGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    } else {
                        onAsyncTaskFailed(mWebService.getErrorMessage().length() != 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }
    }

    /**
     * Sends the SMS confirmation again. On success it starts a profile fetch so the opt-in status
     * labels show the new state. It uses the inline progress section like the fetch, but always,
     * since no pull is involved.
     */
    private class ResendSMSConfirmationTask extends AsyncTask<Void, Void, Void> {

        private final ProfileSMSConfirmationSendWs mWebService;

        private ResendSMSConfirmationTask() {
            mWebService = new ProfileSMSConfirmationSendWs();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (getView() != null) {
                    getView().announceForAccessibility(getString(R.string.loading_content));

                    getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mWebService.resendSMSConfirmation(getActivity());
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                if (getView() == null) {
                    // The response may have returned while the activity was destroyed.
                    return;
                }

                getView().announceForAccessibility(getString(R.string.loading_finished));

                SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.refresh_fragment_profile);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);

                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                getView().findViewById(R.id.lbl_fragment_profile_error).setVisibility(View.GONE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.VISIBLE);

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    // A toast, as the opt-in task shows its server message: the profile is on
                    // screen, where onAsyncTaskFailed shows no label.
                    Toast.makeText(getActivity(), mWebService.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // On success the profile fetch takes over, and its onPreExecute shows the
                    // progress section again.
                    if (mProfileGetTask != null)
                        mProfileGetTask.cancel(true);

                    mProfileGetTask = new ProfileGetTask();
                    mProfileGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                Common.logException(e);

                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (isAdded()) {
                    // A certificate error offers a retry with a new task. Other cancellations
                    // restore the spinners through onAsyncTaskFailed before any toast.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            mSMSConfirmationTask = new ResendSMSConfirmationTask();
                            mSMSConfirmationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    } else {
                        onAsyncTaskFailed(getString(R.string.err_msg_general));
                        // The profile is on screen, so the stored message is a toast, as in onPostExecute.
                        if (mWebService.getErrorMessage().length() > 0)
                            Toast.makeText(getActivity(), mWebService.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }
    }

    /**
     * Opts the resident into Y1 enhanced security after the confirmation dialog from the Learn
     * more button. On success the server returns a confirmation URL, which opens in a web page
     * added over this screen. With neither a URL nor a message, a try-again toast shows instead.
     */
    private class SecurityOptInTask extends AsyncTask<Void, Void, Void> {

        private final ProfileEnhancedSecurityOptInWs mWebService;

        private SecurityOptInTask() {
            mWebService = new ProfileEnhancedSecurityOptInWs();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (getView() != null) {
                    getView().announceForAccessibility(getString(R.string.loading));

                    // A blocking progress dialog is used here instead of the inline progress
                    // section. onPostExecute or onCancelled hides it.
                    Common.showProgressDialog(getActivity());
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mWebService.optInToEnhancedSecurity(getActivity());
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                if (getView() == null) {
                    // The response may have returned while the activity was destroyed.
                    return;
                }

                getView().announceForAccessibility(getString(R.string.loading_finished));

                // Hidden before the outcome branches, so a logout, toast or web page does not
                // appear behind the progress dialog.
                Common.hideProgressDialog(getActivity());

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    Toast.makeText(getActivity(), mWebService.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else if (mWebService.getConfirmEmailUrl() != null && mWebService.getConfirmEmailUrl().length() != 0) {
                    // Unlike the other pages, this one receives the screen name and a path as its
                    // last two arguments. It is added over this fragment, with this fragment as
                    // its target.
                    Fragment webViewFragment = WebViewFragment.newInstance(mWebService.getConfirmEmailUrl(), getString(R.string.profile_y1_title), true, true, "", Common.WebViewType.General, "", FRAGMENT_NAME, "/MobileResidentEvremexOnePostback.aspx");
                    webViewFragment.setTargetFragment(ProfileFragment.this, 0);

                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    fragTransaction.add(R.id.container_activity_blank_content, webViewFragment, "lease_renewal_signing")
                            .addToBackStack("lease_renewal_signing")
                            .commit();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_msg_general_try_again), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Common.logException(e);

                // onAsyncTaskFailed shows the error label only when no profile has been drawn;
                // otherwise it just resets the spinners.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // The progress dialog is not cancelable, so it is hidden first. The certificate
                // dialog retries with a new task, and any other cancellation shows the stored
                // error message, or else the general error, as a toast, as onPostExecute tells its
                // failures.
                if (isAdded()) {
                    Common.hideProgressDialog(getActivity());
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            mSecurityOptInTask = new SecurityOptInTask();
                            mSecurityOptInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    } else {
                        Toast.makeText(getActivity(), mWebService.getErrorMessage().length() != 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }
    }

    //endregion
}
