/*
 * A TitleFragment built with the check deposit summary menu string as its constructor argument.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class CheckScanDepositSummaryFragment extends TitleFragment {
    public CheckScanDepositSummaryFragment() {
        super(R.string.menu_checkscan_check_deposit_summary);
    }
}
