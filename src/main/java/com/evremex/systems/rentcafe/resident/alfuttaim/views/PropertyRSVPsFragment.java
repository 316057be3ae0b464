/*
 * Title-only RSVP screen; the inherited layout is one text view holding this title.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyRSVPsFragment extends TitleFragment {
    public PropertyRSVPsFragment() {
        super(R.string.menu_property_rsvp);
    }
}
