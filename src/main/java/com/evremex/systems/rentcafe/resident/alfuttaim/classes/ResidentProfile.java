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

    // An inactive profile (a past lease) cannot be signed in to.
    private boolean mIsInactive;
    private String mPropertyName = "";

    public boolean isInactive() {
        return mIsInactive;
    }

    public void setInactive(boolean isInactive) {
        mIsInactive = isInactive;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    // The profile page's settings for this profile; the currency of its amounts defaults to US dollars.
    private String mAccountDeleteURL = "";
    private String mCountry = "";
    private String mCountryCode = "";
    private double mRent;
    private String mRentPeriod = "";
    private String mSMSDisclosureURL = "";
    private String mTenantCode = "";
    private boolean mShowBulletinBoard;
    private boolean mShowPhoneCountryPicker;
    private boolean mShowTenantCode;
    private boolean mShowPreferredMoC;
    private String mCurrencyCode = "USD";

    public String getAccountDeleteURL() {
        return mAccountDeleteURL;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public double getRent() {
        return mRent;
    }

    public String getRentPeriod() {
        return mRentPeriod;
    }

    public String getSMSDisclosureURL() {
        return mSMSDisclosureURL;
    }

    public String getTenantCode() {
        return mTenantCode;
    }

    public boolean showBulletinBoard() {
        return mShowBulletinBoard;
    }

    public boolean showPhoneCountryPicker() {
        return mShowPhoneCountryPicker;
    }

    public boolean showTenantCode() {
        return mShowTenantCode;
    }

    public boolean shouldShowPreferredMoC() {
        return mShowPreferredMoC;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    /**
     * Keeps one of the profile screen's settings from the sign-in reply; false when the element
     * is not one of them.
     */
    public boolean readProfilePageField(String name, String value) {
        boolean flag = value.equalsIgnoreCase("true");
        switch (name) {
            case "AccountDeleteURL": mAccountDeleteURL = value; break;
            case "Country": mCountry = value; break;
            case "CountryCode": mCountryCode = value; break;
            case "CurrencyCode": mCurrencyCode = value; break;
            case "Rent": mRent = value.length() == 0 ? 0 : Double.parseDouble(value); break;
            case "RentPeriod": mRentPeriod = value; break;
            case "SMSDisclosureURL": mSMSDisclosureURL = value; break;
            case "TenantCode": mTenantCode = value; break;
            case "ShowBulletinBoard": mShowBulletinBoard = flag; break;
            case "ShowPhoneCountryPicker": mShowPhoneCountryPicker = flag; break;
            case "ShowTenantCode": mShowTenantCode = flag; break;
            case "ShowPreferredMoC": mShowPreferredMoC = flag; break;
            case "ThirdPartyLinkWarning": mThirdPartyLinkWarningEnabled = flag; break;
            case "ThirdPartyLinkDialogTitle": mThirdPartyLinkDialogTitle = value; break;
            case "ThirdPartyLinkDialogMessage": mThirdPartyLinkDialogMessage = value; break;
            case "ThirdPartyLinkContinueButtonText": mThirdPartyLinkContinueButtonText = value; break;
            case "ThirdPartyLinkCancelButtonText": mThirdPartyLinkCancelButtonText = value; break;
            default: return false;
        }
        return true;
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
