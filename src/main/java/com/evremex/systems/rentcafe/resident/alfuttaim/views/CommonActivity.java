package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

/**
 * Hosts the request screens: the fragment named by "bundle_straight_to_fragment" with the
 * arguments of "bundle_straight_to_fragment_args", or else the screen of its type.
 */
public class CommonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String fragmentName = extras.getString("bundle_straight_to_fragment");
        if (fragmentName == null) {
            // Types 2, 3 and 4 are the bulletin board, the leasing-office requests and parking;
            // the drawer's maintenance history sends no type.
            int type = extras.getInt("bundle_key_common_activity_type");
            showTitle(this, type == 2 ? R.string.menu_property_bulletin_board : type == 3 ? R.string.menu_lease_office_request_history
                    : type == 4 ? R.string.menu_parking_manager : R.string.menu_wo_history);
            return;
        }
        // After a restart the fragment manager has put the fragment back already.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(extras.getParcelable("bundle_straight_to_fragment_args"));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Makes the activity a plain screen showing its title.
     */
    static void showTitle(AppCompatActivity activity, int title) {
        activity.setTitle(title);
        activity.setContentView(R.layout.fragment_title);
        ((TextView) activity.findViewById(R.id.lbl_fragment_title)).setText(title);
    }
}
