package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.util.ArrayList;

/**
 * The resident's screen after sign-in, titled with the chosen profile's property.
 */
public class HomeActivity extends AppCompatActivity {

	// All the profiles of the sign-in; a switch of profile is offered when there are several.
	public ArrayList<ResidentProfile> mResidentProfiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResidentProfiles = Common.getResidentProfiles();

		ResidentProfile profile = Common.getResidentProfile(this);
		setTitle(profile != null ? profile.getPropertyName() : getString(R.string.app_name));
	}
}
