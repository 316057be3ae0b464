package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

/**
 * A screen the drawer opens whose content the app does not have yet: it shows its title and
 * nothing more. Each such screen is a subclass naming its title.
 */
public class TitleFragment extends Fragment {
    private final int mTitle;

    public TitleFragment(int title) {
        super(R.layout.fragment_title);
        mTitle = title;
    }

    protected int getTitle() {
        return mTitle;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view).setText(getTitle());
    }
}
