/*
 * A TitleFragment built with the concierge key trackings menu string as its constructor argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergeKeysFragment extends TitleFragment {
    public ConciergeKeysFragment() {
        super(R.string.menu_concierge_key_trackings);
    }
}
