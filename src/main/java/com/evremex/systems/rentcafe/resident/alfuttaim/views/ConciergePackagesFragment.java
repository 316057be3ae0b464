/*
 * A TitleFragment built with the concierge package deliveries menu string as its constructor
 * argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class ConciergePackagesFragment extends TitleFragment {
    public ConciergePackagesFragment() {
        super(R.string.menu_concierge_package_deliveries);
    }
}
