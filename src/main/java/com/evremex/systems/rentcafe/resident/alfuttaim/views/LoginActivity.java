package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;

import java.util.ArrayList;

/**
 * The app's start: the sign-in screens, stacked in container_activity_login from the username
 * screen on.
 */
public class LoginActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// A recreated activity gets its screens back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container_activity_login, new LoginEmailFragment(), LoginEmailFragment.FRAGMENT_NAME)
					.commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Starts the session with the profiles the server returned (LoginWs has kept the credentials):
	 * a single active profile opens the home screen, several let the resident choose.
	 */
	public void onSuccessfulLogin(ArrayList<ResidentProfile> profiles) {
		Common.setResidentProfiles(profiles);
		ArrayList<ResidentProfile> activeProfiles = new ArrayList<>();
		for (ResidentProfile profile : profiles) {
			if (!profile.isInactive()) {
				activeProfiles.add(profile);
			}
		}

		SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Remember Me keeps the username for the next start; switching it off wipes it.
		if (prefs.getBoolean(getString(R.string.pref_key_remember_me), false)) {
			editor.putString(getString(R.string.pref_key_username), Common.getUsername());
		}
		// The widget signs in on its own with these.
		editor.putString(getString(R.string.pref_key_username_widget), Common.getUsername());
		editor.putString(getString(R.string.pref_key_password_widget), Common.getPassword());
		editor.commit();

		if (activeProfiles.size() == 1) {
			selectProfile(this, activeProfiles.get(0));
			startActivity(new Intent(this, HomeActivity.class));
		}
		else {
			startActivity(new Intent(this, ProfileSelectionActivity.class));
		}
		finish();
	}

	/**
	 * Makes the profile the session's one; its id is the reference the widget sends.
	 */
	static void selectProfile(Activity activity, ResidentProfile profile) {
		Common.setResidentProfile(profile);
		String id = Long.toString(profile.getId());
		activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
				.putString(activity.getString(R.string.pref_key_pmuserexresxrefid), id)
				.putString(activity.getString(R.string.pref_key_pmuserexresxrefid_widget), id)
				.commit();
		// The widget fetches its info only when its update runs with an Activity.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(activity);
		new WidgetProvider().onUpdate(activity, widgetManager, widgetManager.getAppWidgetIds(new ComponentName(activity, WidgetProvider.class)));
	}
}
