/*
 * Title-only push notification settings screen; TitleFragment shows the title and no other
 * content.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PushNotificationSettingsFragment extends TitleFragment {
    public PushNotificationSettingsFragment() {
        super(R.string.menu_push_notification);
    }
}
