/*
 * A TitleFragment built with the new concierge reservation menu string as its constructor
 * argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergeReservationStepOneFragment extends TitleFragment {
    public ConciergeReservationStepOneFragment() {
        super(R.string.menu_concierge_reservation_new);
    }
}
