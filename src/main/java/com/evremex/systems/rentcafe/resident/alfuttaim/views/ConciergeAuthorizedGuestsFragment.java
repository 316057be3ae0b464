/*
 * A TitleFragment built with the concierge authorized guests menu string as its constructor
 * argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergeAuthorizedGuestsFragment extends TitleFragment {
    public ConciergeAuthorizedGuestsFragment() {
        super(R.string.menu_concierge_authorized_guests);
    }
}
