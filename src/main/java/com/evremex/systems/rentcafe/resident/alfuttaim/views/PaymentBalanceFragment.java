/*
 * Title-only screen that shows the account balance string through TitleFragment and has no other
 * content.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PaymentBalanceFragment extends TitleFragment {
    public PaymentBalanceFragment() {
        super(R.string.menu_payments_account_balance);
    }
}
