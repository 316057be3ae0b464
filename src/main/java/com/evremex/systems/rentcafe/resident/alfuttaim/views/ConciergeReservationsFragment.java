/*
 * A TitleFragment built with the concierge reservation history menu string as its constructor
 * argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergeReservationsFragment extends TitleFragment {
    public ConciergeReservationsFragment() {
        super(R.string.menu_concierge_reservation_history);
    }
}
