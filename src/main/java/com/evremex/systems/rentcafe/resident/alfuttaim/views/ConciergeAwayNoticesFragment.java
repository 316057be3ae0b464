/*
 * A TitleFragment built with the concierge away notices menu string as its constructor argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergeAwayNoticesFragment extends TitleFragment {
    public ConciergeAwayNoticesFragment() {
        super(R.string.menu_concierge_away_notices);
    }
}
