/*
 * A TitleFragment built with the scan checks menu string as its constructor argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class CheckScanInstructionsFragment extends TitleFragment {
    public CheckScanInstructionsFragment() {
        super(R.string.menu_checkscan_scan_checks);
    }
}
