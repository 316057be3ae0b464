/*
 * Runs the first step of the login screen: the user enters a username, a background task checks it
 * with a web service, and on success either an external sign-in screen or a password screen is
 * added on top. When biometric sign-in is set up in SharedPreferences, it also offers a
 * BiometricPrompt whose CryptoObject wraps a keystore AES key. After authentication, a stored
 * encrypted password is decrypted, or a stored access token is used, and LoginTask signs in
 * directly. updateBiometricStatus must run before showBiometricAuthentication, because it builds
 * mCipher and the prompt that the prompt, the success callback and LoginTask all share. The static
 * Common flags IS_QA and HIDE_BIOMETRIC_ON_LOGIN, plus many preference keys, also link this screen
 * to the rest of the app.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginVerifyUsernameWs;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.LoginWs;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class LoginEmailFragment extends Fragment implements Common.BiometricAuthenticationCallback {
	/**
	 * Used as the transaction tag and back-stack name when LoginTask adds a fresh copy of this
	 * screen after an "invalid username" reply.
	 */
	public static final String FRAGMENT_NAME = "login_email";
	public static final String BUNDLE_KEY_HIDE_BIOMETRIC = "bundle_key_hide_biometric";

	/**
	 * The two auto-login keys are read once in onCreate and then removed from the arguments, so a
	 * later recreation of the fragment does not start the username check again.
	 */
	private static final String BUNDLE_KEY_AUTO_LOGIN = "bundle_key_auto_login";
	private static final String BUNDLE_KEY_AUTO_LOGIN_USERNAME = "bundle_key_auto_login_username";

	/**
	 * Suppresses only the automatic prompt in onResume; the fingerprint button still calls
	 * showBiometricAuthentication when tapped.
	 */
	private boolean mHideBiometric = false;

	/**
	 * Mirrors the Remember Me switch. It is handed to the password and external screens, and
	 * LoginTask writes it to preferences after a biometric sign-in succeeds.
	 */
	private boolean mRememberMe = false;

	private TextInputEditText mUsernameText;
	private View mNextButton, mNextLabel, mBiometricButton;
	private TextView mRememberMeLabel;
	private SpinKitView mProgressBar;

	/**
	 * Each reference is kept so that starting a new task cancels the previous one, and so that
	 * onStop can cancel whichever is still running.
	 */
	private VerifyEmailTask mVerifyEmailTask;
	private LoginTask mLoginTask;

	/**
	 * AES/CBC/PKCS7 cipher in decrypt mode, built by initBiometrics. The prompt wraps it in a
	 * CryptoObject, and after authentication onAuthenticationSucceeded and the no-argument
	 * LoginTask use it to decrypt the stored password.
	 */
	private Cipher mCipher;
	// What initBiometrics last threw: a key that a newly enrolled fingerprint invalidated fails
	// the cipher's init there, and showBiometricAuthentication turns biometric sign-in off for it.
	private Exception mBiometricInitException;

	/**
	 * Both are created together in initBiometrics; showBiometricAuthentication prompts only when
	 * both, and mCipher, are non-null.
	 */
	private BiometricPrompt mBiometricPrompt;
	private BiometricPrompt.PromptInfo mBiometricPromptInfo;

	public LoginEmailFragment() { }

	/**
	 * A value set here before onCreate is overwritten there if the arguments carry
	 * BUNDLE_KEY_HIDE_BIOMETRIC, as every instance from newInstance does.
	 */
	public void setHideBiometric(boolean hide) {
		this.mHideBiometric = hide;
	}

	/**
	 * All three values travel in the arguments Bundle, so they survive the framework recreating
	 * the fragment through the empty constructor.
	 */
	public static LoginEmailFragment newInstance(boolean autoLogin, String autoLoginUsername, boolean hideBiometric) {
		LoginEmailFragment fragment = new LoginEmailFragment();
		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_KEY_AUTO_LOGIN, autoLogin);
		args.putString(BUNDLE_KEY_AUTO_LOGIN_USERNAME, autoLoginUsername);
		args.putBoolean(BUNDLE_KEY_HIDE_BIOMETRIC, hideBiometric);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		// Runs before the arguments are read, so the cipher and prompt exist before any auto-login
		// task or onResume prompt can need them.
		updateBiometricStatus();

		boolean autoLogin = false;
		String autoLoginUsername = "";
		if(getArguments() != null) {
			if(getArguments().containsKey(BUNDLE_KEY_AUTO_LOGIN)) {
				autoLogin = getArguments().getBoolean(BUNDLE_KEY_AUTO_LOGIN);
				autoLoginUsername = getArguments().getString(BUNDLE_KEY_AUTO_LOGIN_USERNAME, "");

				// Arguments persist with the fragment, so removing the consumed keys stops a
				// recreated fragment from auto-verifying the same username twice.
				getArguments().remove(BUNDLE_KEY_AUTO_LOGIN);
				getArguments().remove(BUNDLE_KEY_AUTO_LOGIN_USERNAME);
			}
			if(getArguments().containsKey(BUNDLE_KEY_HIDE_BIOMETRIC)) {
				mHideBiometric = getArguments().getBoolean(BUNDLE_KEY_HIDE_BIOMETRIC);
				getArguments().remove(BUNDLE_KEY_HIDE_BIOMETRIC);
			}
		}

		if(autoLogin) {
			if(mVerifyEmailTask != null) {
				mVerifyEmailTask.cancel(true);
			}
			// Started with execute(), so it goes on AsyncTask's serial executor. The view does not
			// exist yet at this point, so onPreExecute skips the loading state because getView()
			// is null.
			mVerifyEmailTask = new VerifyEmailTask(autoLoginUsername);
			mVerifyEmailTask.execute();
		}

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_email, container, false);

		mProgressBar = rootView.findViewById(R.id.progressbar_fragment_login_email_next);

		ImageView backgroundImage = rootView.findViewById(R.id.img_fragment_login_email_background);
		backgroundImage.setImageDrawable(ColorManager.getInstance().getDrawable(getContext(), R.drawable.img_background));


		ImageView logo = rootView.findViewById(R.id.img_fragment_login_email_logo);
		logo.setImageDrawable(ColorManager.getInstance().getDrawable(getContext(), R.drawable.ic_logo));

		// Both booleans decide what the screen shows. The fingerprint flag wins: with it set, the
		// Remember Me row is hidden and the username comes from the fingerprint sign-in key.
		final SharedPreferences prefs =
				getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		boolean usingFingerprint =
				prefs.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
		boolean rememberMe =
				prefs.getBoolean(getString(R.string.pref_key_remember_me), false);
		boolean showRememberedUsername = rememberMe || usingFingerprint;

		mRememberMe = rememberMe;

		// commit() writes synchronously, so pref_key_pmuserexresxrefid is already blank before any
		// task started from this view reads preferences.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.pref_key_pmuserexresxrefid), "");
		editor.commit();

		// Picks the stored username key by mode. For example, with the fingerprint flag true it
		// reads pref_key_username_for_fingerprint_sign_in even if Remember Me is false.
		String username = prefs.getString(getString(usingFingerprint ?
				R.string.pref_key_username_for_fingerprint_sign_in : R.string.pref_key_username), "");

		mRememberMeLabel = rootView.findViewById(R.id.lbl_fragment_login_email_remember_me);
		ViewCompat.setImportantForAccessibility(mRememberMeLabel, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

		View rememberMeSection = rootView.findViewById(R.id.section_fragment_login_email_remember_me);
		rememberMeSection.setVisibility(usingFingerprint ? View.GONE : View.VISIBLE);

		SwitchCompat rememberMeSwitch = rootView.findViewById(R.id.switch_fragment_login_email_remember_me);
		rememberMeSwitch.setChecked(rememberMe);
		rememberMeSwitch.setContentDescription(getString(R.string.login_remember_me_acc));

		// Turning the switch off wipes the stored remember-me flag, username, password, token and
		// pref_key_pmuserexresxrefid at once. Turning it on only updates mRememberMe; the flag is
		// persisted later, after a successful sign-in.
		rememberMeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			if(!isChecked && getActivity() != null) {
				SharedPreferences.Editor rememberMeEditor = prefs.edit();
				rememberMeEditor.putBoolean(getString(R.string.pref_key_remember_me), false);
				rememberMeEditor.putString(getString(R.string.pref_key_username), "");
				rememberMeEditor.putString(getString(R.string.pref_key_password), "");
				rememberMeEditor.putString(getString(R.string.pref_key_token), "");
				rememberMeEditor.putString(getString(R.string.pref_key_pmuserexresxrefid), "");
				rememberMeEditor.commit();
			}
			mRememberMe = isChecked;
		});
		rememberMeSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getActivity()));
		rememberMeSwitch.setTrackTintMode(PorterDuff.Mode.SRC_IN);
		rememberMeSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getActivity()));
		rememberMeSwitch.setThumbTintMode(PorterDuff.Mode.SRC_IN);
		
		final TextInputLayout usernameLayout = rootView.findViewById(R.id.input_fragment_login_email_username);
		usernameLayout.setErrorEnabled(false);
		ColorManager.getInstance().styleTextInputLayout(usernameLayout, Color.WHITE, -1, -1);

		mUsernameText = rootView.findViewById(R.id.txt_fragment_login_email_username);
		mUsernameText.setTextColor(Color.WHITE);
		mUsernameText.setHintTextColor(getResources().getColor(R.color.gray));
		mUsernameText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// Shows the floating hint only while the field is empty, and clears any "required"
			// error as soon as the user types a character.
			public void afterTextChanged(Editable s) {
				if (s != null) {
					usernameLayout.setHintEnabled(s.toString().length() == 0);

					if (s.toString().length() > 0) {
						usernameLayout.setErrorEnabled(false);
						usernameLayout.setError(null);
					}
				}
			}
		});
		mUsernameText.setText(showRememberedUsername ? username : "");
		usernameLayout.setHintEnabled(username != null && username.length() == 0);

		mNextLabel = rootView.findViewById(R.id.lbl_fragment_login_email_next);
		mNextButton = rootView.findViewById(R.id.btn_fragment_login_email_next);
		// mutate() gives this button its own copy of the background drawable, so the colour filter
		// does not tint other views that share the same drawable resource.
		mNextButton.getBackground().mutate().setColorFilter(
				ColorManager.getInstance().getColor(getActivity(), R.color.secondary), PorterDuff.Mode.SRC_IN);
		// Validates that the username is not empty. Any running verification is then cancelled
		// before a new one starts, so only the newest username can push the next screen.
		mNextButton.setOnClickListener(view -> {
			Common.hideSoftKeyboard(getActivity());

			boolean validationFailed = false;
			String enteredUsername = mUsernameText.getText().toString();

			if(enteredUsername.length() == 0) {
				usernameLayout.setErrorEnabled(true);
				usernameLayout.setError(getString(R.string.required_field));
				mUsernameText.requestFocus();
				validationFailed = true;
			}
			else {
				usernameLayout.setErrorEnabled(false);
				usernameLayout.setError(null);
				mUsernameText.clearFocus();
			}

			if (!validationFailed) {
				try {
					if(mVerifyEmailTask != null) {
						mVerifyEmailTask.cancel(true);
					}
					mVerifyEmailTask = new VerifyEmailTask(enteredUsername);
					// The thread-pool executor lets this request run at once instead of queuing
					// behind other AsyncTasks on the default serial executor.
					mVerifyEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception ex) {
					Common.logException(ex);
				}
			}
		});

		mBiometricButton = rootView.findViewById(R.id.btn_fragment_login_email_fingerprint);
		// This first setting depends only on the stored flag; updateUI in onResume also hides the
		// button when the device does not support biometrics.
		mBiometricButton.setVisibility(usingFingerprint ? View.VISIBLE : View.GONE);
		mBiometricButton.setOnClickListener(view -> {
			try {
				// The disabled flag is set by the onAuthenticationError handlers. While it is set,
				// a tap shows the "disabled" dialog instead of prompting again.
				if(prefs.getBoolean(getString(R.string.pref_key_is_fingerprint_disabled), false)) {
					Common.createInformationDialog(getActivity(), "",
							getString(R.string.biometric_disabled, getString(R.string.biometric_fingerprint)));
				}
				else {
					showBiometricAuthentication();
				}
			}
			catch(Exception ex) {
				Common.logException(ex);
			}
		});

		// The extra bar is shown only when Common.IS_QA is set as the view is created; toggling
		// the flag with the button below does not remove the bar until the view is built again.
		if(Common.IS_QA) {
			rootView.findViewById(R.id.section_fragment_login_email_qa_bar).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_fragment_login_email_white_label).setOnClickListener(view -> {
				final LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				final EditText companyEditText = new EditText(getActivity());
				layout.addView(companyEditText);
				companyEditText.setHint("Company");
				// Each field is pre-filled only with a positive stored id; 0 shows as an empty
				// field.
				companyEditText.setText(Common.getWhiteLabelCompany() > 0 ? Integer.toString(Common.getWhiteLabelCompany()) : "");
				companyEditText.setLayoutParams(lp);
				companyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

				final EditText propertyEditText = new EditText(getActivity());
				layout.addView(propertyEditText);
				propertyEditText.setHint("Property");
				propertyEditText.setText(Common.getWhiteLabelProperty() > 0 ? Integer.toString(Common.getWhiteLabelProperty()) : "");
				propertyEditText.setLayoutParams(lp);
				propertyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

				final EditText portfolioEditText = new EditText(getActivity());
				layout.addView(portfolioEditText);
				portfolioEditText.setHint("Portfolio");
				portfolioEditText.setText(Common.getWhiteLabelPortfolio() > 0 ? Integer.toString(Common.getWhiteLabelPortfolio()) : "");
				portfolioEditText.setLayoutParams(lp);
				portfolioEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

				final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("Company/Property Id");

				alert.setView(layout);

				alert.setNegativeButton(getString(android.R.string.cancel), (dialogInterface, i) -> {
					dialogInterface.dismiss();
				});

				alert.setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {
					try {
						String companyId = companyEditText.getText() != null ? companyEditText.getText().toString() : "";
						String propertyId = propertyEditText.getText() != null ? propertyEditText.getText().toString() : "";
						String portfolioId = portfolioEditText.getText() != null ? portfolioEditText.getText().toString() : "";

						// An empty field counts as 0. A number too large for an int, such as
						// "99999999999", makes parseInt throw; the catch below logs it, and the
						// dialog still closes without changing any id.
						int companyIdInt = companyId.length() > 0 ? Integer.parseInt(companyId) : 0;
						int propertyIdInt = propertyId.length() > 0 ? Integer.parseInt(propertyId) : 0;
						int portfolioIdInt = portfolioId.length() > 0 ? Integer.parseInt(portfolioId) : 0;

						// Company takes precedence. For example, company "5" and portfolio "" set
						// company 5 and portfolio 0 and leave the property id unchanged. Company
						// "" with property "12" sets only the property. All empty resets all three
						// ids to 0.
						if (companyIdInt > 0) {
							Common.setWhiteLabelCompany(companyIdInt);
							Common.setWhiteLabelPortfolio(portfolioIdInt);
						} else if (propertyIdInt > 0) {
							Common.setWhiteLabelProperty(propertyIdInt);
						} else {
							Common.setWhiteLabelCompany(0);
							Common.setWhiteLabelProperty(0);
							Common.setWhiteLabelPortfolio(0);
						}

						Common.hideSoftKeyboard(getActivity());
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}

					// Runs after the try/catch, so the keyboard is hidden and the dialog is closed
					// even when parsing failed.
					Common.hideSoftKeyboard(getActivity());
					dialogInterface.dismiss();
				});


				alert.show();
			});

			final TextView urlButton = rootView.findViewById(R.id.btn_fragment_login_email_url);
			urlButton.setText(!Common.IS_QA ? "Live" : "QA");
			// Flips the static flag that other code reads and updates the label to match; nothing
			// else on this screen is rebuilt.
			urlButton.setOnClickListener(view -> {
				Common.IS_QA = !Common.IS_QA;
				urlButton.setText(!Common.IS_QA ? "Live" : "QA");
			});
		}

		// With the flag set, these content descriptions replace the ones set earlier, including
		// the Remember Me switch's description.
		if(Common.IS_QA) {
			mProgressBar.setContentDescription(getString(R.string.acc_id_loading));
			logo.setContentDescription(getString(R.string.img_description_activity_login_logo));

			usernameLayout.getEditText().setContentDescription(getString(R.string.acc_id_login_email));
			mBiometricButton.setContentDescription(getString(R.string.img_description_fingerprint));
			mNextButton.setContentDescription(getString(R.string.acc_id_login_login));
			rememberMeSwitch.setContentDescription(getString(R.string.acc_id_login_remember_me));
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(),
				Common.AnalyticsContentType.SignIn.name());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The action bar is changed only while the activity is alive and not finishing.
		if(getActivity() != null && !getActivity().isFinishing()) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle("");
			}
		}

		Window window = getActivity().getWindow();
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(),
				R.color.background_dark_content));

		// The keystore and preferences are read again on every resume, so changes made while the
		// screen was hidden are picked up before the UI is refreshed and the prompt is shown.
		// Examples are a key invalidated by a new fingerprint, or biometrics being disabled.
		updateBiometricStatus();
		updateUI();

		// Let accessibility services decide again about the Remember Me label.
		ViewCompat.setImportantForAccessibility(mRememberMeLabel, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

		// The prompt opens automatically only if neither the app-wide flag, set after a successful
		// biometric login, nor this instance's hide flag suppresses it.
		if(!Common.HIDE_BIOMETRIC_ON_LOGIN && ! mHideBiometric && getActivity() != null && !getActivity().isFinishing()) {
			showBiometricAuthentication();
		}
	}

	@Override
	public void onStop() {
		// cancel(true) interrupts a running request. AsyncTask then calls the task's onCancelled
		// instead of onPostExecute.
		try {
			if (mVerifyEmailTask != null)
				mVerifyEmailTask.cancel(true);
			if (mLoginTask != null)
				mLoginTask.cancel(true);
		} catch (Exception ex) {
			Common.logException(ex);
		}

		super.onStop();
	}

	/**
	 * Called from onResume and the error callbacks. The guard covers calls made after the fragment
	 * has lost its activity or view.
	 */
	private void updateUI() {
		try {
			if (getActivity() == null || getActivity().isFinishing() || getView() == null)
				return;

			SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
					Context.MODE_PRIVATE);
			boolean rememberMe = prefs.getBoolean(getString(R.string.pref_key_remember_me), false);
			boolean usingFingerprint =
					prefs.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
			// The button needs both the stored fingerprint flag and device support, so a device
			// without biometrics never shows it even if the flag is set.
			boolean showBiometric = usingFingerprint && Common.isBiometricSupported(getActivity());

			mBiometricButton.setVisibility(showBiometric ? View.VISIBLE : View.GONE);

			// Username priority matches onCreateView: fingerprint sign-in username, then the
			// remembered username, otherwise an empty field.
			if (usingFingerprint) {
				mUsernameText.setText(prefs.getString(getString(R.string.pref_key_username_for_fingerprint_sign_in), ""));
			} else if (rememberMe) {
				mUsernameText.setText(prefs.getString(getString(R.string.pref_key_username), ""));
			} else {
				mUsernameText.setText("");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateBiometricStatus() {
		try {
			if (getActivity() == null || getActivity().isFinishing())
				return;

			// Cleared first so that a stale exception from an earlier call cannot block the prompt
			// once initBiometrics succeeds again.
			mBiometricInitException = null;
			initBiometrics();

			// This check is skipped when initBiometrics throws, so the fingerprint flag is
			// switched off only when the keystore step succeeded and the device reports no
			// support.
			if (!Common.isBiometricSupported(getActivity())) {
				SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
				editor.commit();
			}
		} catch (Exception ex) {
			mBiometricInitException = ex;
			ex.printStackTrace();
		}
	}

	/**
	 * Prompts for biometric authentication if it's setup.
	 */
	private void showBiometricAuthentication() {
		// Nothing happens below API 23, without biometric support, or without the USE_FINGERPRINT
		// permission. The editor is used only in the catch, to switch fingerprint sign-in off.
		SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit(); //for error.

		if(Common.isBiometricSupported(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (getActivity().checkSelfPermission(Manifest.permission.USE_FINGERPRINT) ==
						PackageManager.PERMISSION_GRANTED) {
					boolean usingFingerprint =
							prefs.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
					boolean isFingerprintDisabled =
							prefs.getBoolean(getString(R.string.pref_key_is_fingerprint_disabled), false);

					String username = prefs.getString(
							getString(R.string.pref_key_username_for_fingerprint_sign_in), "");
					String encryptedPassword =
							prefs.getString(getString(R.string.pref_key_password_encrypted), "");
					String accessToken =
							prefs.getString(getString(R.string.pref_key_access_token), "");

					// A stored encrypted password or a stored access token is enough. For example,
					// an empty password with a non-empty token still counts as having credentials.
					boolean hasCredentials = ((encryptedPassword != null && encryptedPassword.length() > 0) ||
							(accessToken != null && accessToken.length() > 0));

					// All five conditions must hold: fingerprint enabled, not disabled after an
					// error, a stored username, and credentials.
					if (usingFingerprint && !isFingerprintDisabled && username != null && username.length() > 0 &&
							hasCredentials) {
						// Rethrowing here sends the stored invalidation exception to the catch
						// below, so the user learns about the new fingerprint only when a prompt
						// would otherwise appear.
						if (mBiometricInitException instanceof KeyPermanentlyInvalidatedException)
							throw mBiometricInitException;
						if(mBiometricPrompt != null && mBiometricPromptInfo != null && mCipher != null) {
							mBiometricPrompt.authenticate(mBiometricPromptInfo,
									new BiometricPrompt.CryptoObject(mCipher));
						}
					}
				}
			} catch (Exception ex) {
				// An invalidated key can no longer decrypt the stored password, so fingerprint
				// sign-in is turned off and the user is told a new fingerprint was added. Other
				// exceptions are only printed.
				if (ex instanceof KeyPermanentlyInvalidatedException) {
					editor.putBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
					editor.commit();
					Common.createInformationDialog(getActivity(), null, getString(R.string.biometric_new_fingerprint_added));
				} else {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles errors other than cancel and permanent lockout by marking biometrics disabled. The
	 * fingerprint button then shows a dialog instead of prompting, until something clears the
	 * flag.
	 */
	@Override
	public void onAuthenticationError() {
		if(isAdded()) {
			SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.pref_key_is_fingerprint_disabled), true);
			editor.commit();

			Common.createInformationDialog(getActivity(), "",
					getString(R.string.biometric_disabled, getString(R.string.biometric_fingerprint)));
		}
		// Runs even when the fragment is detached; updateUI returns early when there is no
		// activity or view.
		updateUI();
	}

	/**
	 * Same as the no-argument version, except the dialog names the biometric type passed in, which
	 * the lockout branch in initBiometrics supplies.
	 */
	@Override
	public void onAuthenticationError(String type) {
		if(isAdded()) {

		SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.pref_key_is_fingerprint_disabled), true);
		editor.commit();

		Common.createInformationDialog(getActivity(), "",
				getString(R.string.biometric_disabled, type));
		}
		updateUI();
	}

	@Override
	public void onAuthenticationSucceeded() {
		try {
			if(isAdded()) {
				boolean hasCredentials = false;
				boolean hasError = true;
				SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
						Context.MODE_PRIVATE);
				String username = prefs.getString(
						getString(R.string.pref_key_username_for_fingerprint_sign_in), "");
				String encryptedPassword =
						prefs.getString(getString(R.string.pref_key_password_encrypted), "");
				String accessToken =
						prefs.getString(getString(R.string.pref_key_access_token), "");

				// The same credential test as showBiometricAuthentication, repeated because
				// preferences may have changed while the prompt was open.
				hasCredentials = ((encryptedPassword != null && encryptedPassword.length() > 0) || (accessToken != null && accessToken.length() > 0));

				if (username != null && username.length() > 0 && hasCredentials) {
					String decryptedPassword = "";
					// The authenticated cipher decrypts the URL-safe Base64 password. The token is
					// then blanked, so when both exist the password login is used and the token is
					// ignored.
					if (encryptedPassword != null && encryptedPassword.length() > 0) {
						decryptedPassword = new String(mCipher.doFinal(Base64.decode(encryptedPassword, Base64.URL_SAFE)), StandardCharsets.UTF_8);
						accessToken = "";
					}

					// Each new login cancels any earlier one. When no usable credential remains,
					// hasError stays true and the generic biometric error dialog is shown.
					if (decryptedPassword.length() > 0 || accessToken.length() > 0) {
						if (mLoginTask != null) {
							mLoginTask.cancel(true);
						}
						mLoginTask = new LoginTask(decryptedPassword, accessToken);
						mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						hasError = false;
					}
				}

				if (hasError) {
					Common.createInformationDialog(getActivity(), "", getString(R.string.biometric_error));
					return;
				}
			}
		}
		catch(IllegalStateException ex) {
			// An IllegalStateException is only printed, without the error dialog that other
			// exceptions get.
			ex.printStackTrace();
		}
		catch(Exception ex) {
			Common.logException(ex);

			try {
				if(isAdded()) {
					Common.createInformationDialog(getActivity(), "", getString(R.string.biometric_error));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets up the BiometricPrompt.
	 */
	private boolean initBiometrics() throws Exception {
		// Returns false when no IV is stored, leaving the cipher uninitialised, or when building
		// the prompt fails; keystore and cipher-init errors are thrown to the caller instead.
		boolean initialized = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			KeyStore keyStore = KeyStore.getInstance(
					getString(R.string.keystore_name));
			// The transformation has to match the one used when the password was encrypted: AES,
			// CBC block mode, PKCS7 padding.
			mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
					+ "/" + KeyProperties.BLOCK_MODE_CBC
					+ "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
			keyStore.load(null);

			// Looked up by the name in R.string.key_name with no password. This is the key the
			// prompt's CryptoObject unlocks.
			SecretKey secretKey = (SecretKey) keyStore.getKey(getString(R.string.key_name), null);

			SharedPreferences prefs =
					getActivity().getSharedPreferences(getString(R.string.pref_key),
							Context.MODE_PRIVATE);
			String ivParameterString =
					prefs.getString(getString(R.string.pref_key_fingerprint_iv_parameter), "");
			// CBC decryption needs the same IV that encryption used, so it is read back from
			// preferences in URL-safe Base64. cipher init can throw
			// KeyPermanentlyInvalidatedException here.
			if (ivParameterString != null && ivParameterString.length() > 0) {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(
						Base64.decode(ivParameterString, Base64.URL_SAFE));
				mCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
			} else {
				initialized = false;
			}
		}

		// The prompt is built even when the cipher step set initialized to false, but this point
		// is reached only if that step did not throw.
		try {
			final BiometricPrompt.AuthenticationCallback authenticationCallback =
					new BiometricPrompt.AuthenticationCallback() {
						@Override
						public void onAuthenticationError(int errorCode, CharSequence errString) {
							super.onAuthenticationError(errorCode, errString);
							if(isAdded()) {
								// On permanent lockout the disabled message names the biometric
								// type. Negative-button and cancel codes leave the preferences
								// untouched.
								if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
									// Too many failed attempts; biometrics are locked out.
									LoginEmailFragment.this.onAuthenticationError(getString(R.string.biometric_fingerprint));
								} else if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON ||
										errorCode == BiometricPrompt.ERROR_CANCELED ||
										errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
									// Cancelled.
								}
								else {
									LoginEmailFragment.this.onAuthenticationError();
								}
							}
						}

						@Override
						public void onAuthenticationSucceeded(
								@NonNull BiometricPrompt.AuthenticationResult result) {
							super.onAuthenticationSucceeded(result);
							LoginEmailFragment.this.onAuthenticationSucceeded();
						}

						// Called for each biometric that is read but not recognised. The prompt
						// stays open, so only a short Snackbar is shown each time.
						@Override
						public void onAuthenticationFailed() {
							super.onAuthenticationFailed();
							try {
								if(isAdded()) {
									Snackbar.make(getView(), getString(R.string.biometric_setup_not_recognized), Snackbar.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};

			// Passing the fragment ties the prompt to its lifecycle, and the main-thread executor
			// delivers every callback on the UI thread, where dialogs and views can be touched.
			mBiometricPrompt = new BiometricPrompt(LoginEmailFragment.this,
					ContextCompat.getMainExecutor(getActivity()), authenticationCallback);

			// A negative button text is required when device credentials are not allowed. Turning
			// confirmation off lets passive biometrics finish without an extra tap.
			mBiometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
					.setTitle(getString(R.string.biometric_sign_in))
					.setConfirmationRequired(false)
					.setNegativeButtonText(getString(R.string.cancel))
					.build();
		}
		catch(Exception ex) {
			initialized = false;
			ex.printStackTrace();
		}

		return initialized;
	}


	/**
	 * Verifies the entered username in the background and then chooses the next login screen. Any
	 * failure calls cancel, so the outcome arrives in onCancelled rather than onPostExecute.
	 */
	private class VerifyEmailTask extends AsyncTask<Void, Void, Void> {
		private final LoginVerifyUsernameWs mWebService = new LoginVerifyUsernameWs();
		private String mUsername;

		/**
		 * The preferences are cleared when the task is created, not when it runs, so even a task
		 * that is cancelled at once has already reset them.
		 */
		VerifyEmailTask(String username) {
			mUsername = username;
			if(getActivity() != null && !getActivity().isFinishing()) {
				Common.clearPreferences(getActivity());
			}
		}

		@Override
		protected void onPreExecute() {
			try
			{
				// Shows the loading state only if the view exists. A task started from onCreate
				// runs before the view does and skips it.
				if(getView() != null) {
					if (mNextButton != null) {
						mNextButton.setAlpha(0.5f);
						mNextButton.setClickable(false);
					}
					if (mNextLabel != null) {
						mNextLabel.setVisibility(View.GONE);
					}
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					getView().announceForAccessibility(getString(R.string.loading));
				}
			} catch (Exception ex) {
				Common.logException(ex);
			}
		}

		/**
		 * Each exception type is mapped to an error message or to the certificate error code
		 * before cancelling. isAdded() guards getString, which needs an attached context.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.verifyUsername(getActivity(), mUsername);
			} catch(RentCafeResidentException ex) {
				mWebService.setErrorMessage(ex.getMessage());
				cancel(true);
			} catch(RentCafeCertificateException ex) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (SocketTimeoutException ex) {
				if(isAdded()) {
					mWebService.setErrorMessage(getString(R.string.login_timeout));
				}
				cancel(true);
			} catch (Exception ex) {
				if(isAdded()) {
					mWebService.setErrorMessage(getString(R.string.err_msg_general_try_again));
				}
				Common.logException(ex);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Nothing is touched once the view is gone or the activity is finishing, which
				// avoids pushing fragments onto a dead activity.
				if(getView() == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				if (mNextButton != null) {
					mNextButton.setAlpha(1f);
					mNextButton.setClickable(true);
				}
				if (mNextLabel != null) {
					mNextLabel.setVisibility(View.VISIBLE);
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}

				// An empty error message means success. The error branch below is reached only
				// when verifyUsername returns normally but leaves a message set, since thrown
				// errors go to onCancelled.
				if(mWebService.getErrorMessage().length() == 0) {
					// The external login screen is used only when the service reports
					// isUsingEvremexOne and returns a non-empty Y1 login URL. Both screens are added
					// on top of this one with a back stack entry, so Back returns here.
					if(mWebService.isUsingEvremexOne() &&
							mWebService.getY1LoginUrl() != null && mWebService.getY1LoginUrl().length() > 0) {
						LoginExternalFragment fragment = LoginExternalFragment.newInstance(
								mWebService.getY1LoginUrl(), mUsername, mRememberMe);
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.add(R.id.container_activity_login, fragment, "login_external_fragment");
						transaction.addToBackStack("login_external_fragment");
						transaction.commit();
					}
					else {
						LoginPasswordFragment fragment = LoginPasswordFragment.newInstance(mUsername, mRememberMe);
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.add(R.id.container_activity_login, fragment, "login_password");
						transaction.addToBackStack("login_password");
						transaction.commit();
					}
				}
				else if(getActivity() != null && !getActivity().isFinishing()) {
					// Logs a sign-in failure analytics event before showing the service's message.
					Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInFailure.name());
					Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
				}
			}
			catch(Exception ex) { Common.logException(ex); }
		}

		@Override
		protected void onCancelled() {
			try {
				// Runs for every cancellation, including the one from onStop, so stored
				// preferences are cleared whenever verification does not finish.
				Common.clearPreferences(getActivity());

				if (getView() != null) {
					// The Next button comes back before the certificate dialog too, so its Cancel
					// leaves a usable screen; a Retry's onPreExecute shows the loading state again.
					if (mNextButton != null) {
						mNextButton.setAlpha(1f);
						mNextButton.setClickable(true);
					}
					if (mNextLabel != null) {
						mNextLabel.setVisibility(View.VISIBLE);
					}
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
					// A certificate error offers a retry dialog; any other failure shows the
					// stored error message.
					if(mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
						// The retry verifies the username that was typed, mUsername.
						Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
							if(mVerifyEmailTask != null) {
								mVerifyEmailTask.cancel(true);
							}
							mVerifyEmailTask = new VerifyEmailTask(mUsername);
							mVerifyEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}).show();
					}
					else {
						Common.showErrorMessage(getActivity(), mWebService.getErrorMessage());
					}
				}
			} catch (Exception ex) {
				Common.logException(ex);
			}
		}
	}

	/**
	 * Signs in with the username stored for fingerprint sign-in, using either a decrypted password
	 * or a stored access token. Like VerifyEmailTask, it reports failures by cancelling itself.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {
		private final LoginWs mWebService = new LoginWs();

		private final String mUsername;
		private final String mPassword;
		private final String mAccessToken;

		/**
		 * The password argument wins when it is not empty. The access-token argument is only
		 * checked for emptiness; the token actually sent is read again from preferences.
		 */
		LoginTask(String password, String accessToken) {

			if(getActivity() != null && !getActivity().isFinishing()) {
				SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

				mUsername = prefs.getString(getString(R.string.pref_key_username_for_fingerprint_sign_in), "");

				if(password != null && password.length() > 0) {
					mPassword = password;
					mAccessToken = "";
				}
				else if(accessToken != null && accessToken.length() > 0) {
					mPassword = "";
					mAccessToken = prefs.getString(getString(R.string.pref_key_access_token), "");
				}
				else {
					mPassword = "";
					mAccessToken = "";
				}
			}
			else {
				mUsername = "";
				mPassword = "";
				mAccessToken = "";
			}
		}

		/**
		 * Used by the certificate retry. It rebuilds credentials from preferences and decrypts the
		 * password again with mCipher; if decryption fails, the password stays empty and the
		 * stored token is used.
		 */
		LoginTask() {
			if(getActivity() != null && !getActivity().isFinishing()) {
				SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

				mUsername = prefs.getString(getString(R.string.pref_key_username_for_fingerprint_sign_in), "");
				mAccessToken = prefs.getString(getString(R.string.pref_key_access_token), "");

				String encryptedPassword = prefs.getString(getString(R.string.pref_key_password_encrypted), "");
				String decryptedPassword = "";
				if(encryptedPassword != null && encryptedPassword.length() > 0) {
					try {
						decryptedPassword = new String(mCipher.doFinal(Base64.decode(encryptedPassword, Base64.URL_SAFE)), StandardCharsets.UTF_8);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				mPassword = decryptedPassword;
			}
			else {
				mUsername = "";
				mPassword = "";
				mAccessToken = "";
			}
		}

		@Override
		protected void onPreExecute() {
			try
			{
				if (mNextButton != null) {
					mNextButton.setAlpha(0.5f);
					mNextButton.setClickable(false);
				}
				if (mNextLabel != null) {
					mNextLabel.setVisibility(View.GONE);
				}

				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				if (getView() != null)
					getView().announceForAccessibility(getString(R.string.login_in_progress));
			} catch (Exception ex) {
				Common.logException(ex);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Without a username, or with neither a password nor a token, no request is made
				// and onPostExecute reads the service object unchanged.
				if(mUsername != null && mUsername.length() > 0) {
					if(mPassword != null && mPassword.length() > 0) {
						mWebService.login(getActivity(), mUsername, mPassword);
					}
					else if(mAccessToken != null && mAccessToken.length() > 0) {
						mWebService.loginWithAccessToken(getActivity(), mUsername, mAccessToken);
					}
				}
			}
			catch(RentCafeResidentException ex) {
				mWebService.setErrorMessage(ex.getMessage());
				cancel(true);
			}
			catch(RentCafeCertificateException ex) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (SocketTimeoutException ex) {
				if(isAdded()) {
					mWebService.setErrorMessage(getString(R.string.login_timeout));
				}
				cancel(true);
			}
			catch(Exception ex) {
				if(isAdded()) {
					mWebService.setErrorMessage(getString(R.string.err_msg_general_try_again));
				}
				Common.logException(ex);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				if (mNextButton != null) {
					mNextButton.setAlpha(1f);
					mNextButton.setClickable(true);
				}
				if (mNextLabel != null) {
					mNextLabel.setVisibility(View.VISIBLE);
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}

				// Success needs at least one profile not marked inactive. With no active profile,
				// a non-empty list shows the "account locked" dialog, and an empty list shows the
				// "no active profile" dialog. For example, two inactive profiles show "account
				// locked".
				if (mWebService.getErrorMessage().length() == 0) {
					boolean isActive = false;
					Iterator<ResidentProfile> profileIterator = mWebService.getResidentProfiles().iterator();
					while (profileIterator.hasNext()) {
						ResidentProfile rp = profileIterator.next();
						if (rp.isInactive()) {
							continue;
						}
						isActive = true;
						break;
					}

					if (isActive) {
						if(getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						LoginEmailFragment.this.getView().announceForAccessibility(getString(R.string.login_successful));
						Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInUsernamePassword.name());
						Bundle params = new Bundle();
						params.putString(FirebaseAnalytics.Param.METHOD,
								Common.LogInType.EmailPassword.name());
						FirebaseAnalytics.getInstance(getActivity()).logEvent(
								FirebaseAnalytics.Event.LOGIN, params);

						SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// Saves the Remember Me choice only after a successful sign-in, matching
						// the switch listener, which saves nothing when turned on.
						editor.putBoolean(getString(R.string.pref_key_remember_me), mRememberMe);
						editor.commit();

						// Skip the automatic biometric prompt on the login screen from now on.
						Common.HIDE_BIOMETRIC_ON_LOGIN = true;

						// The profiles are handed to the activity only when it is a LoginActivity;
						// otherwise nothing further happens here.
						if(getActivity() instanceof LoginActivity) {
							((LoginActivity) getActivity()).onSuccessfulLogin(mWebService.getResidentProfiles());
						}
					} else {
						Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInFailure.name());
						if(getActivity() != null && !getActivity().isFinishing()) {
							if (mWebService.getResidentProfiles().size() > 0) {
								Common.createInformationDialog(getActivity(), "",
										getString(R.string.login_account_locked));
							} else {
								Common.createInformationDialog(getActivity(), "",
										getString(R.string.login_no_active_profile));
							}
						}
					}
				}
				else {
					// Matched as a case-insensitive substring of the service message. A fresh
					// username screen is added with hideBiometric true, so it does not prompt for
					// biometrics again at once.
					if(mWebService.getErrorMessage().toLowerCase().contains("invalid username")) {
						Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInFailure.name());
						// Send back to username page.
						LoginEmailFragment fragment = LoginEmailFragment.newInstance(false, "", true);
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.add(R.id.container_activity_login, fragment, LoginEmailFragment.FRAGMENT_NAME);
						transaction.addToBackStack(LoginEmailFragment.FRAGMENT_NAME);
						transaction.commit();
					}
					else if(getActivity() != null && !getActivity().isFinishing()) {
						Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SignInFailure.name());
						Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
					}
				}
			} catch (Exception ex) {
				Common.logException(ex);
			}
		}

		@Override
		protected void onCancelled() {
			try {
				// As in VerifyEmailTask, preferences are cleared on every cancellation, including
				// the one from onStop.
				Common.clearPreferences(getActivity());

				if (getView() != null) {
					// As in VerifyEmailTask, the button comes back before the certificate dialog.
					if (mNextButton != null) {
						mNextButton.setAlpha(1f);
						mNextButton.setClickable(true);
					}
					if (mNextLabel != null) {
						mNextLabel.setVisibility(View.VISIBLE);
					}
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
					if(mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
						// The retry uses the no-argument constructor, which reads the credentials
						// again and decrypts the stored password again.
						Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
							mLoginTask = new LoginTask();
							mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}).show();
					}
					else {
						Common.showErrorMessage(getActivity(), mWebService.getErrorMessage());
					}
				}
			} catch (Exception ex) {
				Common.logException(ex);
			}
		}
	}
}
