/*
 * Title-only meet-the-team screen; TitleFragment sets this string on its single text view.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyMeetTheTeamFragment extends TitleFragment {
    public PropertyMeetTheTeamFragment() {
        super(R.string.menu_property_meet_the_team);
    }
}
