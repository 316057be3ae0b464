package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.CompoundButton;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import keystore.KeyStoreStandIn;

/**
 * Biometric set-up and sign-in on a device whose fingerprint hardware a shadow reports, with the
 * stand-in keystore. Robolectric's prompt shadow answers the prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricSignInTest {

	private static final String PROMPT_TAG = "androidx.biometric.BiometricFragment";

	private Context mContext;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		KeyStoreStandIn.install(mContext.getString(R.string.keystore_name));
		ShadowFingerprintManager fingerprints = Shadow.extract(mContext.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE);
		Common.setCredentials("ann", "pw");
	}

	/** Turns biometric sign-in on in FingerprintActivity: the switch prompts, the prompt succeeds. */
	private void setUpBiometrics() {
		FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
		CompoundButton onOff = activity.findViewById(R.id.switch_activity_fingerprint);
		onOff.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PROMPT_TAG));
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onOff.isChecked());
	}

	@Test
	public void setUpStoresTheCredentials() {
		setUpBiometrics();
		assertTrue(mPrefs.getBoolean(mContext.getString(R.string.pref_key_is_using_fingerprint), false));
		assertEquals("ann", mPrefs.getString(mContext.getString(R.string.pref_key_username_for_fingerprint_sign_in), ""));
		String encrypted = mPrefs.getString(mContext.getString(R.string.pref_key_password_encrypted), "");
		assertNotEquals("", encrypted);
		assertNotEquals("pw", encrypted);
		assertNotEquals("", mPrefs.getString(mContext.getString(R.string.pref_key_fingerprint_iv_parameter), ""));
	}
}
