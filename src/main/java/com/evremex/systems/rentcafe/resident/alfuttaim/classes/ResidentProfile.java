package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.HashMap;

/**
 * One of the resident's profiles (a lease at a property), as the server returns it at sign-in.
 */
public class ResidentProfile {

    private long mId;
    // Server texts mapped to this profile's language, used by Translator.translateContent.
    private HashMap<String, String> mTranslations = new HashMap<>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public HashMap<String, String> getTranslations() {
        return mTranslations;
    }

    public void setTranslations(HashMap<String, String> translations) {
        mTranslations = translations;
    }

}
