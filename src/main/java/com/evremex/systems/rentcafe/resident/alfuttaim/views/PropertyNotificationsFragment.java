/*
 * Title-only screen for property notifications, showing the title text through TitleFragment and
 * nothing more.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyNotificationsFragment extends TitleFragment {
    public PropertyNotificationsFragment() {
        super(R.string.menu_property_notifications);
    }
}
