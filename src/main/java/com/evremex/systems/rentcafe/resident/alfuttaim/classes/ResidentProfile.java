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

    public void setAccountDeleteURL(String value) {
        mAccountDeleteURL = value;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String value) {
        mCountry = value;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String value) {
        mCountryCode = value;
    }

    public double getRent() {
        return mRent;
    }

    public void setRent(double value) {
        mRent = value;
    }

    public String getRentPeriod() {
        return mRentPeriod;
    }

    public void setRentPeriod(String value) {
        mRentPeriod = value;
    }

    public String getSMSDisclosureURL() {
        return mSMSDisclosureURL;
    }

    public void setSMSDisclosureURL(String value) {
        mSMSDisclosureURL = value;
    }

    public String getTenantCode() {
        return mTenantCode;
    }

    public void setTenantCode(String value) {
        mTenantCode = value;
    }

    public boolean showBulletinBoard() {
        return mShowBulletinBoard;
    }

    public void setShowBulletinBoard(boolean value) {
        mShowBulletinBoard = value;
    }

    public boolean showPhoneCountryPicker() {
        return mShowPhoneCountryPicker;
    }

    public void setShowPhoneCountryPicker(boolean value) {
        mShowPhoneCountryPicker = value;
    }

    public boolean showTenantCode() {
        return mShowTenantCode;
    }

    public void setShowTenantCode(boolean value) {
        mShowTenantCode = value;
    }

    public boolean shouldShowPreferredMoC() {
        return mShowPreferredMoC;
    }

    public void setShowPreferredMoC(boolean value) {
        mShowPreferredMoC = value;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String value) {
        mCurrencyCode = value;
    }

}
