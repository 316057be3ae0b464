/*
 * A TitleFragment built with the concierge preferences menu string as its constructor argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergePreferenceFragment extends TitleFragment {
    public ConciergePreferenceFragment() {
        super(R.string.menu_concierge_preferences);
    }
}
