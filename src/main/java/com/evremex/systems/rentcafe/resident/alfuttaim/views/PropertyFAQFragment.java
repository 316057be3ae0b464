/*
 * Title-only FAQ screen; its inherited layout holds just this one title string.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyFAQFragment extends TitleFragment {
    public PropertyFAQFragment() {
        super(R.string.menu_property_faq);
    }
}
