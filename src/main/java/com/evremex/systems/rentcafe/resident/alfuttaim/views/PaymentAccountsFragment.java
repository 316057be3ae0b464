/*
 * A title-only screen: TitleFragment's layout shows the payment accounts string and nothing else.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PaymentAccountsFragment extends TitleFragment {
    public PaymentAccountsFragment() {
        super(R.string.menu_payments_accounts);
    }
}
