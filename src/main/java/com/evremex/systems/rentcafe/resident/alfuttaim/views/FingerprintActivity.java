/*
 * The switch's checked state drives everything: checking it opens the biometric prompt, whose
 * callbacks either encrypt and store the credentials or uncheck the switch again. Unchecking,
 * whether by the resident or by onAuthenticationError, runs turnOff. turnOff removes the stored
 * entries and deletes the keystore key. So a failed setup also clears whatever was stored. All
 * three paths share one preference file through getPrefs.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Turns biometric sign-in on or off for the signed-in resident. Turning it on asks for a
 * fingerprint, then keeps the session's password encrypted with a keystore key, under the
 * preferences LoginEmailFragment reads back to sign in.
 */
public class FingerprintActivity extends AppCompatActivity {

	/**
	 * Also the anchor view for every Snackbar this activity shows.
	 */
	private SwitchCompat mSwitch;

	private BiometricPrompt mBiometricPrompt;
	private BiometricPrompt.PromptInfo mBiometricPromptInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingerprint);
		setTitle(R.string.biometric_sign_in);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The main executor runs the callbacks on the UI thread, so they can touch the switch and
		// show dialogs directly.
		mBiometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
				new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
						super.onAuthenticationError(errorCode, errString);
						// A cancel needs no message; the switch goes back off either way.
						boolean cancelled = errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON ||
								errorCode == BiometricPrompt.ERROR_CANCELED ||
								errorCode == BiometricPrompt.ERROR_USER_CANCELED;
						// A null message tells onAuthenticationError to skip the dialog. The
						// Cancel button set below arrives here as ERROR_NEGATIVE_BUTTON.
						FingerprintActivity.this.onAuthenticationError(cancelled ? null : errString.toString());
					}

					@Override
					public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
						super.onAuthenticationSucceeded(result);
						FingerprintActivity.this.onAuthenticationSucceeded();
					}

					@Override
					public void onAuthenticationFailed() {
						super.onAuthenticationFailed();
						// A fingerprint that is not recognized leaves the prompt open for another
						// try, so the switch stays checked and only a short note is shown.
						Snackbar.make(mSwitch, getString(R.string.biometric_setup_not_recognized),
								Snackbar.LENGTH_SHORT).show();
					}
				});
		// Without device-credential fallback, the builder requires a negative button text, and it
		// becomes the prompt's Cancel button.
		mBiometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(getString(R.string.biometric_setup_prompt))
				.setNegativeButtonText(getString(R.string.cancel))
				.build();

		mSwitch = findViewById(R.id.switch_activity_fingerprint);
		// This is set before the listener is attached, so restoring the stored state does not open
		// a prompt or call turnOff.
		mSwitch.setChecked(getPrefs().getBoolean(getString(R.string.pref_key_is_using_fingerprint), false));
		// The listener also fires for programmatic setChecked calls. That is how
		// onAuthenticationError's setChecked(false) ends in turnOff.
		mSwitch.setOnCheckedChangeListener((button, isChecked) -> {
			if (isChecked) {
				mBiometricPrompt.authenticate(mBiometricPromptInfo);
			} else {
				turnOff();
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * The resident confirmed a fingerprint: a new key encrypts the session's password, and the
	 * username, the encrypted password and its IV are stored as LoginEmailFragment decodes them
	 * (URL-safe Base64, AES/CBC/PKCS7 with the key under key_name).
	 */
	private void onAuthenticationSucceeded() {
		try {
			// Each time the switch is turned on, a fresh key is made under the key_name alias in
			// the keystore named keystore_name. The same names are used when turnOff deletes it.
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
					getString(R.string.keystore_name));
			keyGenerator.init(new KeyGenParameterSpec.Builder(getString(R.string.key_name),
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			SecretKey secretKey = keyGenerator.generateKey();

			Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
					+ "/" + KeyProperties.BLOCK_MODE_CBC
					+ "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
			// No IV is passed, so the cipher creates one. That is why cipher.getIV() must be
			// stored next to the ciphertext for decryption.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// Any exception from here down, including one from the session's password, lands in
			// the catch and turns the switch back off.
			byte[] encrypted = cipher.doFinal(Common.getPassword().getBytes(StandardCharsets.UTF_8));
			// URL_SAFE uses '-' and '_' instead of '+' and '/'. NO_WRAP adds no line breaks.
			// Decoding must use the same flags.
			int flags = Base64.URL_SAFE | Base64.NO_WRAP;

			// commit writes synchronously, so the entries are stored before the success message.
			// It also clears is_fingerprint_disabled so the feature counts as active again.
			getPrefs().edit()
					.putString(getString(R.string.pref_key_username_for_fingerprint_sign_in), Common.getUsername())
					.putString(getString(R.string.pref_key_password_encrypted), Base64.encodeToString(encrypted, flags))
					.putString(getString(R.string.pref_key_fingerprint_iv_parameter), Base64.encodeToString(cipher.getIV(), flags))
					.putBoolean(getString(R.string.pref_key_is_using_fingerprint), true)
					.putBoolean(getString(R.string.pref_key_is_fingerprint_disabled), false)
					.commit();
			Snackbar.make(mSwitch, getString(R.string.biometric_setup_done), Snackbar.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Common.logException(ex);
			// This path unchecks the switch, which runs turnOff and removes the new key and any
			// stored entries.
			onAuthenticationError(getString(R.string.biometric_error));
		}
	}

	/**
	 * Biometric sign-in stays off; the message is shown unless it is null (a cancel).
	 */
	private void onAuthenticationError(String message) {
		if (message != null) {
			Common.createInformationDialog(this, "", message);
		}
		mSwitch.setChecked(false);
	}

	/**
	 * It leaves is_fingerprint_disabled as it is and only drops the credentials, the IV and the on
	 * flag.
	 */
	private void turnOff() {
		getPrefs().edit()
				.remove(getString(R.string.pref_key_username_for_fingerprint_sign_in))
				.remove(getString(R.string.pref_key_password_encrypted))
				.remove(getString(R.string.pref_key_fingerprint_iv_parameter))
				.putBoolean(getString(R.string.pref_key_is_using_fingerprint), false)
				.commit();
		try {
			KeyStore keyStore = KeyStore.getInstance(getString(R.string.keystore_name));
			// A keystore must be loaded before it is used. A null parameter loads it without a
			// stream or password.
			keyStore.load(null);
			keyStore.deleteEntry(getString(R.string.key_name));
		} catch (Exception ex) {
			// Failures are only logged, because the preference entries were already removed above.
			Common.logException(ex);
		}
	}

	/**
	 * This is the same preference file that LoginActivity and the login fragments use.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
	}
}
