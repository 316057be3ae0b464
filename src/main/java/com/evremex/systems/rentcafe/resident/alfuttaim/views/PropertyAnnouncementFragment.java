/*
 * Shows a pull-to-refresh list of property announcements fetched by a web service, and passes the
 * first one to the home-screen widget. refreshAnnouncements starts a PropertyAnnouncementsGetTask,
 * whose web service object carries either the fetched announcements or an error code or message.
 * onPostExecute or onCancelled then turn that outcome into list rows, a snackbar, a certificate
 * dialog or a timeout logout. The task refills the shared mAnnouncements list and ViewAdapter
 * reads the same list to draw each row. The views built in onCreateView must exist before the
 * first load, which onActivityCreated starts.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.InternalLinkMovementMethodExtension;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.controls.ImageSwiperAdapter;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.PropertyAnnouncementsGetWs;

import java.util.ArrayList;

public class PropertyAnnouncementFragment extends Fragment implements BlankActivity.WebServiceListener {
    public static final String FRAGMENT_NAME = "property_announcements";

    // Container layout
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Shows the empty-list text after a successful load, or stays visible after a failure when the
     * list is empty.
     */
    private TextView mMessageView;

    // Data and background tasks
    private ArrayList<PropertyAnnouncement> mAnnouncements;
    /**
     * The current load. onCancelled compares itself with this field so that a load a newer one
     * replaced shows no error.
     */
    private PropertyAnnouncementsGetTask mGetAnnouncementsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and kept when the view is rebuilt. ViewAdapter reads
        // it directly, so it must exist before the RecyclerView binds any row.
        mAnnouncements = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_bulletin_board_view, container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_fragment_bulletin_board_view_container);
        // A swipe calls refreshAnnouncements while the layout is already refreshing, so
        // onPreExecute skips the progress dialog and only one indicator shows.
        mRefreshLayout.setOnRefreshListener(this::refreshAnnouncements);
        mRecyclerView = view.findViewById(R.id.container_fragment_bulletin_board_content);
        // The adapter holds no copy of the data; getItemCount and onBindViewHolder read
        // mAnnouncements, so every change to the list needs a notifyDataSetChanged.
        mRecyclerView.setAdapter(new ViewAdapter());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mMessageView = view.findViewById(R.id.lbl_fragment_bulletin_board_view_messages);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Property.name());
        // The first load starts here and not in onCreate, because the task touches mRefreshLayout
        // and mRecyclerView, which onCreateView assigns.
        refreshAnnouncements();
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.setCustomTitle(getActivity(), getString(R.string.menu_property_announcements));
    }

    @Override
    public void onCancelRequest() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public void refreshRequest() {

    }

    private void refreshAnnouncements() {
        // A running load is cancelled before a new one starts, so a stale result never reaches
        // onPostExecute. The cancelled task runs onCancelled instead, which leaves the screen to
        // the new load.
        if (mGetAnnouncementsTask != null)
            mGetAnnouncementsTask.cancel(true);

        mGetAnnouncementsTask = new PropertyAnnouncementsGetTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        mGetAnnouncementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PropertyAnnouncementsGetTask extends AsyncTask<Void, Void, Void> {
        private final PropertyAnnouncementsGetWs mWebService = new PropertyAnnouncementsGetWs();

        @Override
        protected void onPreExecute() {
            // The progress dialog appears only for loads that no swipe started, such as the first
            // load or a certificate retry.
            if (getView() != null && !mRefreshLayout.isRefreshing()) {
                Common.showProgressDialog(getActivity());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.setIsForPopUps(false);
                mWebService.getPropertyAnnouncements(getActivity(), false);
            } catch (RentCafeResidentException ex) {
                mWebService.setErrorMessage(ex.getMessage());
                // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute,
                // which shows the exception text saved above.
                cancel(true);
            } catch (RentCafeCertificateException ex) {
                // Only the code is set here and no message, so onCancelled can tell a certificate
                // failure apart and offer its dialog.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                // No error message is stored for these exceptions, so onCancelled falls back to
                // the general error text.
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The fragment's view is gone, so there are no widgets left to update.
                if (getView() == null)
                    return;

                mRefreshLayout.setRefreshing(false);
                Common.hideProgressDialog(getActivity());
                // The list is cleared and the adapter told before the error checks, so a failed
                // load leaves it empty and onAsyncTaskFailed shows the message view.
                mAnnouncements.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();

                // A timeout is checked first and logs the resident out instead of showing a
                // message; any other non-empty message counts as a failure.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                    return;
                } else if (mWebService.getErrorMessage().length() != 0) {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                    return;
                }

                // The list was emptied above, so this replaces the old rows rather than adding to
                // them, and the notify below redraws them.
                mAnnouncements.addAll(mWebService.getAnnouncements());

                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                // An empty result is not an error: the message view shows the empty-list text and
                // no snackbar appears.
                if (mAnnouncements.size() == 0) {
                    mMessageView.setVisibility(View.VISIBLE);
                    mMessageView.setText(getString(R.string.property_announcements_empty));
                } else {
                    mMessageView.setVisibility(View.GONE);
                }

                if (getActivity() != null) {
                    // The widget receives the first announcement, or null when there are none.
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                    // broadcast at once.
                    WidgetProvider.setAnnouncementText(getActivity(), mAnnouncements != null && mAnnouncements.size() > 0 ? mAnnouncements.get(0) : null);
                    getActivity().runOnUiThread(() -> WidgetProvider.sendRefreshBroadcast(getActivity()));
                }
            } catch (Exception ex) {
                Common.logException(ex);
                // Any exception while updating the screen ends in the general error snackbar.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Once the fragment is detached, getActivity() is null, so no dialog or snackbar
                // is attempted. A load that a refresh replaced says nothing either.
                if (!isAdded() || mGetAnnouncementsTask != this) {
                    return;
                }
                // The dialog's callback starts a fresh task and stores it as current. Nothing is
                // cancelled first, because this task has already ended.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mGetAnnouncementsTask = new PropertyAnnouncementsGetTask();
                        mGetAnnouncementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else {
                    // Shows the message a RentCafeResidentException left, otherwise the general
                    // error text.
                    onAsyncTaskFailed(mWebService.getErrorMessage().length() != 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }

        /**
         * Hides the progress dialog, shows the message in a snackbar and stops the refresh
         * spinner. The message view is shown only when the list is empty, and keeps whatever text
         * it last had.
         */
        private void onAsyncTaskFailed(String errorMessage) {
            try {
                if (getView() != null) {
                    Common.hideProgressDialog(getActivity());
                    Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                    if (mAnnouncements != null && mAnnouncements.size() == 0)
                        mMessageView.setVisibility(View.VISIBLE);

                    mRefreshLayout.setRefreshing(false);
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }

    public class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.BoardPost> {
        @NonNull
        @Override
        public BoardPost onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The row layout's root must be a LinearLayout, because BoardPost takes one and this
            // cast would fail otherwise.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.view_bulletin_board_post, parent, false);
            return new BoardPost(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull BoardPost holder, int position) {
            PropertyAnnouncement post = mAnnouncements.get(position);
            // Holders are reused, so each bind sets the visibility of every section it uses; only
            // the title, the body and the photo pager are shown here.
            holder.bottomSection.setVisibility(View.GONE);
            holder.headerSection.setVisibility(View.GONE);
            // Image tags are removed so pictures appear only in the pager below, while the
            // unstripped description still feeds the image search. For example, "<p>Pool</p><img
            // src=a.jpg>" renders as "<p>Pool</p>".
            String description = post.getDescription().replaceAll("<img[^>]*>", "");
            holder.lblTitle.setVisibility(View.VISIBLE);
            holder.lblTitle.setText(post.getTitle());
            holder.lblMessage.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.lblMessage.setTextColor(getResources().getColor(R.color.c_light_x2));
            holder.lblMessage.setClickable(true);
            // Runs after fromHtml so that plain-text addresses, numbers and emails in the body
            // also become tappable.
            Linkify.addLinks(holder.lblMessage, Linkify.ALL);
            // The handler returns true after it shows the third-party link warning for a URL, and
            // false when showThirdPartyLinkWarning says no warning is needed.
            holder.lblMessage.setMovementMethod(new InternalLinkMovementMethodExtension(url -> {
                ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
                if (Common.showThirdPartyLinkWarning(getActivity(), url)) {
                    String dialogTitle = residentProfile.getThirdPartyLinkDialogTitle();
                    // A missing or empty title from the profile is passed as an empty string, so
                    // the dialog never receives null.
                    if (dialogTitle == null || dialogTitle.length() == 0)
                        dialogTitle = "";

                    Common.createWarningDialog(getActivity(),
                            dialogTitle,
                            residentProfile.getThirdPartyLinkDialogMessage(),
                            residentProfile.getThirdPartyLinkContinueButtonText(),
                            residentProfile.getThirdPartyLinkCancelButtonText(),
                            (dialog, which) -> {
                                // Continue opens the link with ACTION_VIEW in whatever app handles
                                // it; Cancel only dismisses the dialog.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getContext().startActivity(browserIntent);
                            },
                            (dialog, which) -> dialog.dismiss()
                    );

                    return true;
                }

                return false;
            }));

            if (Common.IS_QA) {
                // QA builds only: each title and body gets a content description that carries its
                // row position, for example 3 for the fourth row.
                holder.lblTitle.setContentDescription(String.format(getString(R.string.acc_id_general_list_cell_title), position));
                holder.lblMessage.setContentDescription(String.format(getString(R.string.acc_id_general_list_cell_detail), position));
            }

            // Setup image swiper
            ArrayList<String> imageSources = new ArrayList<>();

            for (String image : Common.getImageSourcesFromHtmlString(post.getDescription())) {
                if (image.contains("rentcafe.com") || image.contains("securecafe.com") || image.contains("rcqatol.com") || image.contains("securercqatol.com"))
                    image = image.replace("//www.", "//cdngeneral.");
                imageSources.add(image);
            }

            // Each bind gives the pager a new adapter built from this row's images; rows with no
            // images hide the pager.
            if (imageSources.size() > 0) {
                ImageSwiperAdapter adapter = new ImageSwiperAdapter(imageSources, getString(R.string.property_announcements_photo));
                adapter.setFragment(PropertyAnnouncementFragment.this);
                holder.photoSection.setAdapter(adapter);
                holder.photoSection.setVisibility(View.VISIBLE);
            } else {
                holder.photoSection.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mAnnouncements.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding reuses them without
         * calling findViewById again.
         */
        class BoardPost extends RecyclerView.ViewHolder {
            final View container;
            final TextView lblInitials;
            final TextView lblName;
            final TextView lblDate;
            final TextView lblTitle;
            final TextView lblMessage;
            final TextView lblReplyCount;
            final ViewPager photoSection;
            final View headerSection;
            final View bottomSection;

            BoardPost(@NonNull LinearLayout itemView) {
                super(itemView);
                container = itemView;
                lblInitials = itemView.findViewById(R.id.icon_view_bulletin_board_post_profile);
                lblName = itemView.findViewById(R.id.lbl_view_bullet_board_post_name);
                lblDate = itemView.findViewById(R.id.lbl_view_bullet_board_post_date);
                lblTitle = itemView.findViewById(R.id.lbl_view_bulletin_board_post_title);
                lblMessage = itemView.findViewById(R.id.lbl_view_bulletin_board_post_content);
                lblReplyCount = itemView.findViewById(R.id.lbl_view_bullet_board_post_reply_count);
                photoSection = itemView.findViewById(R.id.pager_view_bullet_board_post_images);
                headerSection = itemView.findViewById(R.id.container_view_bulletin_board_post_header);
                bottomSection = itemView.findViewById(R.id.container_view_bulletin_board_post_bottom_bar);
            }
        }
    }
}
