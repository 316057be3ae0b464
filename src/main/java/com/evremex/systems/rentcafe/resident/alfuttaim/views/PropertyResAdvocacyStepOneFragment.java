/*
 * Title-only first step of resident advocacy; TitleFragment shows this menu title and nothing
 * else.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PropertyResAdvocacyStepOneFragment extends TitleFragment {
    public PropertyResAdvocacyStepOneFragment() {
        super(R.string.menu_res_advocacy);
    }
}
