/*
 * Covers biometric sign-in: turning it on in FingerprintActivity, the prompt on LoginActivity's
 * username screen, lockout errors, and a key invalidated by a newly enrolled fingerprint. setUp
 * starts the server, hands KeyStoreStandIn the app's keystore name, and makes the fingerprint
 * shadow report hardware with one enrolled fingerprint. Each test first runs setUpBiometrics,
 * which stores the encrypted password, and then uses signedOut to reach the username screen with
 * those settings still in place. ShadowBiometricPrompt answers each prompt with success or an
 * error code.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import static com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;

import javax.crypto.SecretKey;

import keystore.KeyStoreStandIn;
import residentserver.ResidentServer;

/**
 * Biometric set-up and sign-in on a device whose fingerprint hardware a shadow reports, with the
 * stand-in keystore. Robolectric's prompt shadow answers the prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricSignInTest {

	/**
	 * The tag under which androidx BiometricPrompt adds its fragment; finding it means a prompt is
	 * showing.
	 */
	private static final String PROMPT_TAG = "androidx.biometric.BiometricFragment";

	/**
	 * One resident with one active profile, so a successful sign-in goes straight to HomeActivity.
	 */
	private static final String DATA = "<data><resident username='ann' password='pw'>"
			+ "<profile id='11' property='Palm Court'/></resident></data>";

	private Context mContext;
	private SharedPreferences mPrefs;
	private ResidentServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.startServer(DATA);
		mContext = RuntimeEnvironment.getApplication();
		// The keystore is installed under the app's keystore name, so KeyStore.getInstance with
		// that name resolves to it in these tests.
		KeyStoreStandIn.install(mContext.getString(R.string.keystore_name));
		ShadowFingerprintManager fingerprints = Shadow.extract(mContext.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		// Hardware present plus one enrolled fingerprint make biometrics count as available.
		fingerprints.setDefaultFingerprints(1);
		// A device grants this install-time permission from the manifest; Robolectric does not.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		// The same preferences file the app writes, so the test can read the settings biometric
		// set-up leaves.
		mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE);
		// Credentials exist as they would after a sign-in, giving set-up a password to encrypt.
		Common.setCredentials("ann", "pw");
	}

	@After
	public void tearDown() {
		mServer.stop();
		// A sign-in sets it; the default lets the username screen prompt by itself.
		Common.HIDE_BIOMETRIC_ON_LOGIN = false;
	}

	/** After signing out: the username screen. */
	private static LoginActivity signedOut() {
		// Clears the signed-in state; the biometric settings survive it, as the prompt checked
		// right after shows.
		Common.clearPreferences(null);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling runs the posted work that may show the prompt by itself.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Whether the username screen shows the prompt (BiometricPrompt adds it to the screen's children). */
	private static boolean prompting(LoginActivity activity) {
		// The prompt fragment lives in the child fragment manager of the username fragment, not in
		// the activity's own manager.
		return activity.getSupportFragmentManager().findFragmentByTag(LoginEmailFragment.FRAGMENT_NAME)
				.getChildFragmentManager().findFragmentByTag(PROMPT_TAG) != null;
	}

	private static void tapFingerprintButton(LoginActivity activity) {
		activity.findViewById(R.id.btn_fragment_login_email_fingerprint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns biometric sign-in on in FingerprintActivity: the switch prompts, the prompt succeeds. */
	private void setUpBiometrics() {
		FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
		CompoundButton onOff = activity.findViewById(R.id.switch_activity_fingerprint);
		// Flipping the switch opens the prompt; the switch stays off until the prompt succeeds.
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
		// The stored password must exist and must differ from the plain text "pw", and an IV must
		// be stored with it for decryption.
		assertNotEquals("", encrypted);
		assertNotEquals("pw", encrypted);
		assertNotEquals("", mPrefs.getString(mContext.getString(R.string.pref_key_fingerprint_iv_parameter), ""));
	}

	@Test
	public void fingerprintSignsInAgainAndAnErrorDisablesIt() throws Exception {
		setUpBiometrics();
		// The username screen prompts by itself once biometrics are set up.
		LoginActivity activity = signedOut();
		assertTrue(prompting(activity));
		// A successful prompt decrypts the stored password and signs in, so HomeActivity starts
		// and Common again holds "pw".
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("pw", Common.getPassword());

		// After a sign-in only the button prompts; an error there turns biometrics off.
		LoginActivity again = signedOut();
		// The sign-in set HIDE_BIOMETRIC_ON_LOGIN, so this time the screen waits for the button.
		assertFalse(prompting(again));
		tapFingerprintButton(again);
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts");
		shadowOf(Looper.getMainLooper()).idle();
		// A lockout error sets the disabled flag rather than turning biometric sign-in off.
		assertTrue(mPrefs.getBoolean(mContext.getString(R.string.pref_key_is_fingerprint_disabled), false));

		ShadowDialog.getLatestDialog().dismiss();
		// Dismissing and resetting ensures the next getLatestDialog returns the dialog the
		// following tap opens.
		ShadowDialog.reset();
		tapFingerprintButton(again);
		// While disabled, a tap shows no prompt, only a dialog naming the fingerprint biometric
		// type.
		assertNull(ShadowBiometricPrompt.getCurrentPrompt());
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		String disabled = mContext.getString(R.string.biometric_disabled, mContext.getString(R.string.biometric_fingerprint));
		assertEquals(disabled, message);

		// A permanent lockout's message names the biometric type, not the system's error text.
		mPrefs.edit().putBoolean(mContext.getString(R.string.pref_key_is_fingerprint_disabled), false).commit();
		tapFingerprintButton(again);
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT_PERMANENT, "Sensor disabled");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(disabled, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aFingerprintEnrolledSinceSetUpTurnsBiometricSignInOff() throws Exception {
		setUpBiometrics();
		// The device's keystore then refuses the key at the cipher's init.
		KeyStore keyStore = KeyStore.getInstance(mContext.getString(R.string.keystore_name));
		// load(null) initialises the keystore; it must happen before entries can be set.
		keyStore.load(null);
		// Replaces the app's key with one whose use throws, as after a new enrolment.
		keyStore.setKeyEntry(mContext.getString(R.string.key_name), new InvalidatedKey(), null, null);

		LoginActivity activity = signedOut();
		// The screen shows no prompt, switches biometric sign-in off, and explains why in a
		// dialog.
		assertFalse(prompting(activity));
		assertFalse(mPrefs.getBoolean(mContext.getString(R.string.pref_key_is_using_fingerprint), false));
		assertEquals(mContext.getString(R.string.biometric_new_fingerprint_added),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	/** A key invalidated by a newly enrolled fingerprint: reading it throws as the device's keystore does. */
	private static final class InvalidatedKey implements SecretKey {
		@Override
		public String getAlgorithm() {
			return "AES";
		}

		@Override
		public String getFormat() {
			return "RAW";
		}

		@Override
		public byte[] getEncoded() {
			// Passing RuntimeException as the type argument makes the call's throws clause
			// unchecked, so getEncoded can throw the checked exception without declaring it.
			return BiometricSignInTest.<RuntimeException>invalidated();
		}
	}

	// Throws the checked exception from getEncoded, which declares none.
	@SuppressWarnings("unchecked")
	private static <E extends Exception> byte[] invalidated() throws E {
		// Because of erasure the cast does nothing at run time, so the checked exception
		// propagates as it is.
		throw (E) new KeyPermanentlyInvalidatedException();
	}
}
