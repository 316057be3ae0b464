package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

/**
 * Hosts one screen: the fragment whose class name the extras give, with the arguments they carry,
 * under the title they give. Fragments that screen opens are pushed into the same container.
 */
public class BlankActivity extends AppCompatActivity {

    /**
     * Implemented by fragments that load from the server, so the activity can cancel their request
     * (refreshRequest is part of the screens' contract; nothing here calls it).
     */
    public interface WebServiceListener {
        void onCancelRequest();

        void refreshRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("bundle_key_fragment_title", ""));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a re-creation the fragment manager has restored the fragments already.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),
                    extras.getString("bundle_key_start_with_fragment_name"));
            fragment.setArguments(extras.getBundle("bundle_key_start_fragment_with_args"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_activity_blank_content, fragment)
                    .commit();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up cancels the shown screen's request; the screen then decides how to leave.
        if (item.getItemId() == android.R.id.home) {
            if (getCurrentFragment() instanceof WebServiceListener)
                ((WebServiceListener) getCurrentFragment()).onCancelRequest();
            else
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A screen with its own back handling (for example a web page's history) goes first.
        if (getCurrentFragment() instanceof Common.OnBackClickListener
                && ((Common.OnBackClickListener) getCurrentFragment()).onBackClicked())
            return;
        super.onBackPressed();
    }

}
