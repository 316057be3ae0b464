package com.evremex.systems.rentcafe.resident.alfuttaim.views.redesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.ProfileSelectionActivity;

import java.util.ArrayList;

/**
 * The resident's screen after sign-in, titled with the chosen profile's property.
 */
public class HomeActivity extends AppCompatActivity {

	// The active profiles of the sign-in, those ProfileSelectionActivity lists; a switch of profile
	// is offered when there are several.
	public ArrayList<ResidentProfile> mResidentProfiles = new ArrayList<>();
	private DrawerLayout mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private CustomNavigationView mNavigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The day/night choice made in the drawer holds from the next start on too.
		AppCompatDelegate.setDefaultNightMode(Common.isNightMode(this) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
		super.onCreate(savedInstanceState);
		for (ResidentProfile profile : Common.getResidentProfiles()) {
			if (!profile.isInactive()) {
				mResidentProfiles.add(profile);
			}
		}

		ResidentProfile profile = Common.getResidentProfile(this);
		setTitle(profile != null ? profile.getPropertyName() : getString(R.string.app_name));
		// The menu is built from the profile, so there is none before one is chosen.
		if (profile != null) {
			addDrawer();
		}
	}

	/**
	 * Puts the menu in a drawer, opened by the action bar's button or a swipe.
	 */
	private void addDrawer() {
		mDrawer = new DrawerLayout(this);
		mNavigationView = new CustomNavigationView(this);
		mNavigationView.setMenuLinkListener(this::openLink);
		showMenu();
		mDrawer.addView(mNavigationView, new DrawerLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.drawer_width),
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		setContentView(mDrawer);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close);
		mDrawer.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle.syncState();
	}

	// The server's menu of the session's profile, or the one its flags give when it has none.
	private void showMenu() {
		ResidentProfile profile = Common.getResidentProfile(this);
		mNavigationView.setMenuItems(profile.getMenuItems());
		mNavigationView.setCustomPages(profile.getCustomPages());
		mNavigationView.initView();
	}

	/**
	 * Opens a drawer link: its activity with its extras, for a result when they ask for one, or
	 * its intent, such as a page in the browser. The property review has neither and no screen of
	 * its own: it opens a plain screen titled with the entry. The drawer closes either way.
	 */
	private void openLink(CustomNavigationView.GridLink link) {
		mDrawer.closeDrawers();
		if (link.getActivityClass() != null) {
			Bundle extras = link.getExtras() != null ? link.getExtras() : new Bundle();
			Intent intent = new Intent(this, link.getActivityClass()).putExtras(extras);
			if (extras.containsKey(CustomNavigationView.START_ACTIVITY_FOR_RESULT_CODE)) {
				startActivityForResult(intent, extras.getInt(CustomNavigationView.START_ACTIVITY_FOR_RESULT_CODE));
			}
			else {
				startActivity(intent);
			}
		}
		else if (link.getIntent() != null) {
			startActivity(link.getIntent());
		}
		else if (getString(R.string.acc_id_menu_community_review).equals(link.getContentDescription())) {
			startActivity(new Intent(this, BlankActivity.class).putExtra("bundle_key_fragment_title", link.getTitle())
					.putExtra("bundle_key_start_with_fragment_name", Fragment.class.getName()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4: ProfileSelectionActivity has made the chosen profile the session's one.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			setTitle(Common.getResidentProfile(this).getPropertyName());
			showMenu();
		}
	}

	/**
	 * Back is the drawer header's logout: the session ends and the sign-in screen comes back.
	 */
	@Override
	public void onBackPressed() {
		Common.clearPreferences(this);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
