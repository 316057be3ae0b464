/*
 * Title-only screen for recent payment activity: the inherited layout holds just this title text.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PaymentRecentActivityFragment extends TitleFragment {
    public PaymentRecentActivityFragment() {
        super(R.string.menu_payments_recent_activity);
    }
}
