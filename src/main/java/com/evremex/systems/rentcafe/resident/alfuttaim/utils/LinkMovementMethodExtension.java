package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.text.method.LinkMovementMethod;

/**
 * The app's one movement method for texts with clickable spans.
 */
public class LinkMovementMethodExtension extends LinkMovementMethod {

    private static LinkMovementMethodExtension sInstance;

    public static LinkMovementMethodExtension getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementMethodExtension();
        return sInstance;
    }

}
