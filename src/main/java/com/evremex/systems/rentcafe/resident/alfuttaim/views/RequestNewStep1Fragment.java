/*
 * Title-only first step of a new request; unlike RequestNewFragment, it ignores the request type.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class RequestNewStep1Fragment extends TitleFragment {
    public RequestNewStep1Fragment() {
        super(R.string.menu_wo_new);
    }
}
