/*
 * The username and Remember Me choice come in as arguments. The button checks that a password was
 * typed and hands it to signIn, which runs a LoginTask on the thread pool. In the background
 * LoginWs signs in by password or token. A failure cancels the task so onCancelled reports it.
 * Otherwise onPostExecute checks the error message and the profiles, then either hands the
 * profiles to LoginActivity or explains why sign-in failed. LoginExternalFragment builds no button
 * here, sets mUsername itself and calls signIn with a token.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginWs;

import java.net.SocketTimeoutException;

/**
 * The password screen after the server knew the username; its sign-in ends the way
 * LoginEmailFragment's LoginTask does. LoginExternalFragment signs in through it with a token.
 */
public class LoginPasswordFragment extends Fragment {
	/**
	 * These argument keys are shared with LoginExternalFragment.newInstance.
	 */
	static final String BUNDLE_KEY_USERNAME = "bundle_key_username";
	static final String BUNDLE_KEY_REMEMBER_ME = "bundle_key_remember_me";

	/**
	 * These are package-private so LoginExternalFragment can fill them from its own onCreateView.
	 */
	String mUsername;
	boolean mRememberMe;

	private View mLoginButton, mLoginLabel, mProgressBar;

	private LoginTask mLoginTask;

	public static LoginPasswordFragment newInstance(String username, boolean rememberMe) {
		LoginPasswordFragment fragment = new LoginPasswordFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_USERNAME, username);
		args.putBoolean(BUNDLE_KEY_REMEMBER_ME, rememberMe);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_password, container, false);

		// A missing username argument becomes an empty string.
		mUsername = getArguments().getString(BUNDLE_KEY_USERNAME, "");
		mRememberMe = getArguments().getBoolean(BUNDLE_KEY_REMEMBER_ME);
		((TextView) rootView.findViewById(R.id.lbl_fragment_login_password_username)).setText(mUsername);

		final TextInputLayout passwordLayout = rootView.findViewById(R.id.input_fragment_login_password_password);
		final TextInputEditText passwordText = rootView.findViewById(R.id.txt_fragment_login_password_password);
		mLoginLabel = rootView.findViewById(R.id.lbl_fragment_login_password_login);
		mProgressBar = rootView.findViewById(R.id.progressbar_fragment_login_password_login);
		mLoginButton = rootView.findViewById(R.id.btn_fragment_login_password_login);
		mLoginButton.setOnClickListener(view -> {
			Common.hideSoftKeyboard(getActivity());

			String password = passwordText.getText().toString();
			// An empty password puts an error on the field and starts no request.
			if (password.length() == 0) {
				passwordLayout.setError(getString(R.string.required_field));
				passwordText.requestFocus();
				return;
			}
			// This clears the error left by an earlier empty attempt.
			passwordLayout.setError(null);

			// The empty token selects the password path in doInBackground.
			signIn(password, "");
		});

		return rootView;
	}

	/**
	 * Signs in with the password, or with the access token when it is not empty.
	 */
	void signIn(String password, String accessToken) {
		mLoginTask = new LoginTask(password, accessToken);
		// The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
		// in the default serial queue.
		mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showLoading(boolean loading) {
		// The Y1 page has no button of its own.
		if (mLoginButton == null) {
			return;
		}
		// While loading, the button is dimmed to half opacity and ignores clicks, and the spinner
		// replaces its label.
		mLoginButton.setAlpha(loading ? 0.5f : 1f);
		mLoginButton.setClickable(!loading);
		mLoginLabel.setVisibility(loading ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A fresh LoginWs per task holds this attempt's error message, error code and profiles for
		 * the callbacks.
		 */
		private final LoginWs mWebService = new LoginWs();
		private final String mPassword, mAccessToken;

		LoginTask(String password, String accessToken) {
			mPassword = password;
			mAccessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
			showLoading(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// As in LoginEmailFragment, a failure cancels the task and onCancelled reports it.
			try {
				// A non-empty token wins. For example, signIn("", "abc") calls
				// loginWithAccessToken, while signIn("pw", "") calls login.
				if (mAccessToken.length() > 0) {
					mWebService.loginWithAccessToken(getActivity(), mUsername, mAccessToken);
				} else {
					mWebService.login(getActivity(), mUsername, mPassword);
				}
			} catch (RentCafeResidentException ex) {
				mWebService.setErrorMessage(ex.getMessage());
				// cancel(true) makes the framework call onCancelled instead of onPostExecute.
				cancel(true);
			} catch (RentCafeCertificateException ex) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception ex) {
				// getString needs the fragment to be attached. A detached fragment gets no
				// message, and onCancelled returns early anyway without a view.
				if (isAdded()) {
					mWebService.setErrorMessage(getString(ex instanceof SocketTimeoutException ?
							R.string.login_timeout : R.string.err_msg_general_try_again));
				}
				Common.logException(ex);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the screen or its activity is gone, the result is dropped silently.
			if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			showLoading(false);

			String errorMessage = mWebService.getErrorMessage();
			boolean isActive = false;
			// One active profile is enough. An empty list leaves isActive false. Two inactive
			// profiles also leave it false and lead to the locked message below.
			for (ResidentProfile profile : mWebService.getResidentProfiles()) {
				isActive |= !profile.isInactive();
			}

			// Both checks are needed: a call with no error message can still return no active
			// profile.
			if (errorMessage.length() == 0 && isActive) {
				Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInUsernamePassword.name());
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.METHOD, Common.LogInType.EmailPassword.name());
				FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.LOGIN, params);

				// The Remember Me choice is kept only after a successful sign-in.
				getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
						.putBoolean(getString(R.string.pref_key_remember_me), mRememberMe)
						.commit();
				// This sets Common's shared flag before LoginActivity moves on.
				Common.HIDE_BIOMETRIC_ON_LOGIN = true;

				((LoginActivity) getActivity()).onSuccessfulLogin(mWebService.getResidentProfiles());
				return;
			}

			Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInFailure.name());
			// The match ignores case, so a message such as "Invalid Username or password" also
			// qualifies.
			if (errorMessage.toLowerCase().contains("invalid username")) {
				// Back to a username screen, without the biometric prompt.
				LoginEmailFragment fragment = LoginEmailFragment.newInstance(false, "", true);
				// The username screen is added on top with a back-stack entry, so Back returns to
				// this screen.
				getParentFragmentManager().beginTransaction()
						.add(R.id.container_activity_login, fragment, LoginEmailFragment.FRAGMENT_NAME)
						.addToBackStack(LoginEmailFragment.FRAGMENT_NAME)
						.commit();
			}
			else if (errorMessage.length() > 0) {
				// Any other server message is shown as-is.
				Common.createInformationDialog(getActivity(), "", errorMessage);
			}
			else {
				// Profiles that are all inactive mean a locked account; none, no active profile.
				Common.createInformationDialog(getActivity(), "", getString(mWebService.getResidentProfiles().size() > 0 ?
						R.string.login_account_locked : R.string.login_no_active_profile));
			}
		}

		@Override
		protected void onCancelled() {
			// Without a view there is nothing to restore or report on.
			if (getView() == null) {
				return;
			}
			// Also before the certificate dialog, so its Cancel leaves a usable button; a Retry's
			// onPreExecute shows the loading state again.
			showLoading(false);
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				// Retry runs signIn again with the same password and token, and that starts a new
				// LoginTask.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> signIn(mPassword, mAccessToken)).show();
			}
			else {
				// This also covers the timeout and general messages set in doInBackground.
				Common.showErrorMessage(getActivity(), mWebService.getErrorMessage());
			}
		}
	}
}
