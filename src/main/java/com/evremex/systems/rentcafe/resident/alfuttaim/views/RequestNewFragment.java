/*
 * A title-only screen for new requests whose title depends on the request type passed in its
 * arguments.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

public class RequestNewFragment extends TitleFragment {
    public RequestNewFragment() {
        super(R.string.menu_wo_new);
    }

    // One screen takes both maintenance and leasing-office requests, told apart by its argument.
    @Override
    protected int getTitle() {
        Bundle args = getArguments();
        // Comparing from the constant's side copes with a missing type string; any other type, or
        // none, falls back to the constructor's title.
        if (args != null && Common.RequestType.LeasingOffice.name().equals(args.getString("argument_fragment_type"))) {
            return R.string.menu_lease_office_request_new;
        }
        return super.getTitle();
    }
}
