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


    // Whether links outside the app's domains ask first, and that dialog's texts.
    private boolean mThirdPartyLinkWarningEnabled;
    private String mThirdPartyLinkDialogTitle = "";
    private String mThirdPartyLinkDialogMessage = "";
    private String mThirdPartyLinkContinueButtonText = "";
    private String mThirdPartyLinkCancelButtonText = "";

    public boolean isThirdPartyLinkWarningEnabled() {
        return mThirdPartyLinkWarningEnabled;
    }

    public void setThirdPartyLinkWarningEnabled(boolean thirdPartyLinkWarningEnabled) {
        mThirdPartyLinkWarningEnabled = thirdPartyLinkWarningEnabled;
    }

    public String getThirdPartyLinkDialogTitle() {
        return mThirdPartyLinkDialogTitle;
    }

    public void setThirdPartyLinkDialogTitle(String thirdPartyLinkDialogTitle) {
        mThirdPartyLinkDialogTitle = thirdPartyLinkDialogTitle;
    }

    public String getThirdPartyLinkDialogMessage() {
        return mThirdPartyLinkDialogMessage;
    }

    public void setThirdPartyLinkDialogMessage(String thirdPartyLinkDialogMessage) {
        mThirdPartyLinkDialogMessage = thirdPartyLinkDialogMessage;
    }

    public String getThirdPartyLinkContinueButtonText() {
        return mThirdPartyLinkContinueButtonText;
    }

    public void setThirdPartyLinkContinueButtonText(String thirdPartyLinkContinueButtonText) {
        mThirdPartyLinkContinueButtonText = thirdPartyLinkContinueButtonText;
    }

    public String getThirdPartyLinkCancelButtonText() {
        return mThirdPartyLinkCancelButtonText;
    }

    public void setThirdPartyLinkCancelButtonText(String thirdPartyLinkCancelButtonText) {
        mThirdPartyLinkCancelButtonText = thirdPartyLinkCancelButtonText;
    }

}
