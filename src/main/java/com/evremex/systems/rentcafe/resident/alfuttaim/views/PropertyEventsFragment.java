/*
 * Title-only screen for property events; TitleFragment shows the title and nothing else.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyEventsFragment extends TitleFragment {
    public PropertyEventsFragment() {
        super(R.string.menu_property_events);
    }
}
