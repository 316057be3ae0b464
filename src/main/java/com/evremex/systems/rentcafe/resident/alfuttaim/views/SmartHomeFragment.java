/*
 * Title-only screen that shows R.string.iot through TitleFragment and has no content of its own.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class SmartHomeFragment extends TitleFragment {
    public SmartHomeFragment() {
        super(R.string.iot);
    }
}
