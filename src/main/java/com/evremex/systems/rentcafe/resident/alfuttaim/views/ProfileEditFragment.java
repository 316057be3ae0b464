/*
 * Builds the profile-edit form from a Resident passed in the arguments and copies each of the
 * FIELDS into its input, index by index with FIELD_IDS. On save, the trimmed texts go into a fresh
 * Resident that SaveTask sends on the thread pool. doInBackground turns every caught failure into
 * cancel(true), so results split between onPostExecute (success, timeout or a server message) and
 * onCancelled (certificate prompt with retry, or an error message). mSaveTask is shared: a new
 * save, or onStop, cancels the running one. On success the target fragment learns whether the
 * e-mail changed, and the screen pops itself off the back stack.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.ProfileSaveWs;

/**
 * Edits the resident's own contact fields (nick name, e-mail, phones, SMS number) and saves them.
 * The target fragment hears of a save and gets its action bar back when this screen closes.
 */
public class ProfileEditFragment extends Fragment {

    /**
     * Implemented by the target fragment; both methods are reached only through
     * getTargetFragment() instanceof checks, so a target without it is not told.
     */
    public interface ProfileEditCallback {
        /**
         * @param showEmailDialog true when the e-mail address was changed.
         */
        void onProfileEditCompleted(boolean showEmailDialog);

        void setActionBarTitle();
    }

    // The editable fields by the server's names, and their inputs in the same order.
    private static final String[] FIELDS = {"NickName", "Email", "Phone1", "Phone2", "Phone3", "SMSPhoneNumber"};
    /**
     * Must match FIELDS in length and order: both loops run to FIELD_IDS.length and read
     * FIELDS[i], so a shorter FIELDS throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] FIELD_IDS = {R.id.txt_fragment_profile_edit_nick_name, R.id.txt_fragment_profile_edit_email,
            R.id.txt_fragment_profile_edit_phone1, R.id.txt_fragment_profile_edit_phone2,
            R.id.txt_fragment_profile_edit_phone3, R.id.txt_fragment_profile_edit_phone_sms};

    /**
     * The values from before editing, read in onCreateView; onPostExecute compares the new e-mail
     * against this copy.
     */
    private Resident mResident;
    /**
     * Only the newest save: save() cancels and replaces it, onStop cancels it, and the certificate
     * retry replaces it again.
     */
    private SaveTask mSaveTask;

    /**
     * The resident travels only in the arguments; onCreateView reads it back with
     * requireArguments(), which throws if the fragment was made without them.
     */
    public static ProfileEditFragment newInstance(Resident resident) {
        Bundle args = new Bundle();
        args.putSerializable("bundle_key_resident", resident);
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        mResident = (Resident) requireArguments().getSerializable("bundle_key_resident");

        // Fills each input by index; for example, i = 1 puts mResident.text("Email") into the
        // e-mail field.
        for (int i = 0; i < FIELD_IDS.length; i++)
            ((EditText) rootView.findViewById(FIELD_IDS[i])).setText(mResident.text(FIELDS[i]));
        ((TextInputLayout) rootView.findViewById(R.id.input_fragment_profile_edit_phone1)).setHint(mResident.getPhoneLabel1());
        ((TextInputLayout) rootView.findViewById(R.id.input_fragment_profile_edit_phone2)).setHint(mResident.getPhoneLabel2());
        ((TextInputLayout) rootView.findViewById(R.id.input_fragment_profile_edit_phone3)).setHint(mResident.getPhoneLabel3());

        rootView.findViewById(R.id.btn_fragment_profile_edit_save).setOnClickListener(view -> save());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.setCustomTitle(getActivity(), getString(R.string.profile_edit_title));
    }

    @Override
    public void onStop() {
        // A cancelled task ends in onCancelled, whose isAdded() check keeps it from touching a
        // detached fragment.
        if (mSaveTask != null)
            mSaveTask.cancel(true);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view goes, after a save or a back press alike, so a target that
        // implements the callback gets its title back on every exit.
        if (getTargetFragment() instanceof ProfileEditCallback)
            ((ProfileEditCallback) getTargetFragment()).setActionBarTitle();
    }

    private void save() {
        Common.hideSoftKeyboard(getActivity());
        // The edits go into a new resident, so the caller's copy keeps the saved values until it
        // fetches again.
        Resident edited = new Resident();
        for (int i = 0; i < FIELD_IDS.length; i++)
            edited.set(FIELDS[i], ((EditText) getView().findViewById(FIELD_IDS[i])).getText().toString().trim());
        // The earlier task is cancelled before the new one is made, so mSaveTask always names the
        // latest save.
        if (mSaveTask != null)
            mSaveTask.cancel(true);
        mSaveTask = new SaveTask(edited);
        // The thread pool runs this save alongside other AsyncTasks instead of queueing it behind
        // them on the default serial executor.
        mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showError(String message) {
        // Skipped once the view is gone, because a Snackbar needs a view to attach to.
        if (getView() != null)
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * A new web service object for each task; it carries the error message and code that the
         * result callbacks read after doInBackground.
         */
        private final ProfileSaveWs mWebService = new ProfileSaveWs();
        private final Resident mEdited;

        private SaveTask(Resident edited) {
            mEdited = edited;
        }

        @Override
        protected void onPreExecute() {
            Common.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each caught failure cancels the task, so onCancelled, not onPostExecute, reports
                // it.
                mWebService.saveProfile(getActivity(), mEdited);
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                // Marked so that onCancelled offers the certificate dialog instead of a plain
                // message.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                // Unexpected errors set no message, so onCancelled falls back to the general error
                // text.
                Common.logException(e);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // The view is gone when the user left before the reply, and nothing is shown then.
            if (getView() == null)
                return;
            Common.hideProgressDialog(getActivity());
            // A timeout reported by the service goes to Common.timeoutLogout instead of a message.
            if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                Common.timeoutLogout(getActivity());
            } else if (mWebService.getErrorMessage().length() > 0) {
                showError(mWebService.getErrorMessage());
            } else {
                if (getTargetFragment() instanceof ProfileEditCallback)
                    ((ProfileEditCallback) getTargetFragment()).onProfileEditCompleted(!mEdited.getEmail().equalsIgnoreCase(mResident.getEmail()));
                // Popping removes this view, so onDestroyView then hands the target its title
                // back.
                getParentFragmentManager().popBackStack();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancel from onStop can arrive after the fragment is detached, when getActivity()
            // would be null.
            if (!isAdded())
                return;
            Common.hideProgressDialog(getActivity());
            if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                    // The retry sends the same edited resident in a new task, because an AsyncTask
                    // can be executed only once.
                    mSaveTask = new SaveTask(mEdited);
                    mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }).show();
            } else {
                showError(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
            }
        }
    }

}
