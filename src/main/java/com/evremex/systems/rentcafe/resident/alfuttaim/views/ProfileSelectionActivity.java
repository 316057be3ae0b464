/*
 * Shows a plain ListView of the property names of the profiles that are not inactive. The tapped
 * profile goes to LoginActivity.selectProfile. The screen then either returns RESULT_OK to the
 * activity that started it or opens HomeActivity, and finishes either way.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign.HomeActivity;

import java.util.ArrayList;

/**
 * Lists the session's active profiles; the one tapped becomes the session's profile.
 */
public class ProfileSelectionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile_selection_title);

		// Filled in step with names, so a tapped position indexes both: row 2 is profiles.get(2).
		final ArrayList<ResidentProfile> profiles = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		for (ResidentProfile profile : Common.getResidentProfiles()) {
			if (!profile.isInactive()) {
				profiles.add(profile);
				names.add(profile.getPropertyName());
			}
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener((parent, view, position, id) -> {
			LoginActivity.selectProfile(this, profiles.get(position));
			// Started for a result, the home screen is already behind this one.
			if (getCallingActivity() != null) {
				setResult(RESULT_OK);
			}
			else {
				// Opened without a caller, as after sign-in, this screen starts the home screen
				// itself.
				startActivity(new Intent(this, HomeActivity.class));
			}
			// Finishing in both cases takes the list off the stack, so back does not return to it.
			finish();
		});
		setContentView(list);
	}
}
