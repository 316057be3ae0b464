/*
 * Shows only the inspection form's title, as a TitleFragment screen with no other content.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class InspectionHomeFragment extends TitleFragment {
    public InspectionHomeFragment() {
        super(R.string.menu_inspection_form);
    }
}
