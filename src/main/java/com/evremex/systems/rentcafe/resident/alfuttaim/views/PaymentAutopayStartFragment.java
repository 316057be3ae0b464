/*
 * Title-only screen for autopay: TitleFragment fills its single text view with this title.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PaymentAutopayStartFragment extends TitleFragment {
    public PaymentAutopayStartFragment() {
        super(R.string.menu_payments_auto_pay);
    }
}
