package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The signed-in resident's profile as the server returns it: contact details, subscriptions,
 * lease, utility billing, vehicles and the options the profile page offers. Serializable so the
 * edit screen can take it in its arguments.
 */
public class Resident implements Serializable {

    public enum PreferredMoC {
        None,
        Text,
        Email,
        Call
    }

    /**
     * The resident's street address; each part is "" when not given.
     */
    public static class Address implements Serializable {

        private String mAddressLine1 = "";
        private String mCity = "";
        private String mState = "";
        private String mZipCode = "";

        public String getAddressLine1() {
            return mAddressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            mAddressLine1 = addressLine1;
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String city) {
            mCity = city;
        }

        public String getState() {
            return mState;
        }

        public void setState(String state) {
            mState = state;
        }

        public String getZipCode() {
            return mZipCode;
        }

        public void setZipCode(String zipCode) {
            mZipCode = zipCode;
        }

    }

    // Phones 1 to 3 with their labels (for example "HOME"), and vehicles 1 to 4; null for none.
    private final String[] mPhones = {"", "", ""};
    private final String[] mPhoneLabels = {"", "", ""};
    private final Vehicle[] mVehicles = new Vehicle[4];
    private String mFirstName = "";
    private String mLastName = "";
    private String mNickName = "";
    private String mEmail = "";
    private String mSMSPhoneNumber = "";
    private int mSMSOptInStatus;
    private boolean mOptOutOfSMS;
    private boolean mHideSMSOption;
    private PreferredMoC mPreferredMoC = PreferredMoC.None;
    private String mWallDisplayName = "";
    private Common.ProfilePMEmailDigest mPMEmailDigest = Common.ProfilePMEmailDigest.None;
    private boolean mAllowPMsFromWall;
    private boolean mSubscribeToVoiceCalls;
    private boolean mSubscribeToEmails;
    private final Address mAddress = new Address();
    private Calendar mLeaseFromDate;
    private Calendar mLeaseToDate;
    private boolean mHideLeaseInfo;
    private boolean mHideLeaseTerm;
    private boolean mHideVehicleInfo;
    private int mDueDay;
    private boolean mUBProperty;
    private Common.ProfileUBStatementType mUBStatementType = Common.ProfileUBStatementType.Unknown;
    private Common.ProfileUBStatementType mUBStatementTypeDefault = Common.ProfileUBStatementType.Unknown;
    private boolean mChangedUBStatementType;
    private boolean mShowUBRefundType;
    private Common.ProfileUBRefundType mUBRefundType = Common.ProfileUBRefundType.Unknown;
    private boolean mY1OptInEnabled;
    private String mY1ProfileUrl = "";
    private String mProfileUrl = "";
    private boolean mEarlyMoveOutEnabled;
    private boolean mUnitTransferEnabled;
    private boolean mWaitlistOfferEnabled;
    private boolean mManageOccupantsEnabled;

    public String getPhone1() {
        return mPhones[0];
    }

    public String getPhone2() {
        return mPhones[1];
    }

    public String getPhone3() {
        return mPhones[2];
    }

    /**
     * @param number 1 to 3.
     */
    public void setPhone(int number, String phone) {
        mPhones[number - 1] = phone;
    }

    public String getPhoneLabel1() {
        return mPhoneLabels[0];
    }

    public String getPhoneLabel2() {
        return mPhoneLabels[1];
    }

    public String getPhoneLabel3() {
        return mPhoneLabels[2];
    }

    public void setPhoneLabel(int number, String label) {
        mPhoneLabels[number - 1] = label;
    }

    public Vehicle getVehicle1() {
        return mVehicles[0];
    }

    public Vehicle getVehicle2() {
        return mVehicles[1];
    }

    public Vehicle getVehicle3() {
        return mVehicles[2];
    }

    public Vehicle getVehicle4() {
        return mVehicles[3];
    }

    /**
     * @param number 1 to 4.
     */
    public void setVehicle(int number, Vehicle vehicle) {
        mVehicles[number - 1] = vehicle;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String value) {
        mFirstName = value;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String value) {
        mLastName = value;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String value) {
        mNickName = value;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String value) {
        mEmail = value;
    }

    public String getSMSPhoneNumber() {
        return mSMSPhoneNumber;
    }

    public void setSMSPhoneNumber(String value) {
        mSMSPhoneNumber = value;
    }

    public int getSMSOptInStatus() {
        return mSMSOptInStatus;
    }

    public void setSMSOptInStatus(int value) {
        mSMSOptInStatus = value;
    }

    public boolean isOptOutOfSMS() {
        return mOptOutOfSMS;
    }

    public void setOptOutOfSMS(boolean value) {
        mOptOutOfSMS = value;
    }

    public boolean hideSMSOption() {
        return mHideSMSOption;
    }

    public void setHideSMSOption(boolean value) {
        mHideSMSOption = value;
    }

    public PreferredMoC getPreferredMoC() {
        return mPreferredMoC;
    }

    public void setPreferredMoC(PreferredMoC value) {
        mPreferredMoC = value;
    }

    public String getWallDisplayName() {
        return mWallDisplayName;
    }

    public void setWallDisplayName(String value) {
        mWallDisplayName = value;
    }

    public Common.ProfilePMEmailDigest getPMEmailDigest() {
        return mPMEmailDigest;
    }

    public void setPMEmailDigest(Common.ProfilePMEmailDigest value) {
        mPMEmailDigest = value;
    }

    public boolean allowPMsFromWall() {
        return mAllowPMsFromWall;
    }

    public void setAllowPMsFromWall(boolean value) {
        mAllowPMsFromWall = value;
    }

    public boolean isSubscribeToVoiceCalls() {
        return mSubscribeToVoiceCalls;
    }

    public void setSubscribeToVoiceCalls(boolean value) {
        mSubscribeToVoiceCalls = value;
    }

    public boolean isSubscribeToEmails() {
        return mSubscribeToEmails;
    }

    public void setSubscribeToEmails(boolean value) {
        mSubscribeToEmails = value;
    }

    public Address getAddress() {
        return mAddress;
    }

    public Calendar getLeaseFromDate() {
        return mLeaseFromDate;
    }

    public void setLeaseFromDate(Calendar value) {
        mLeaseFromDate = value;
    }

    public Calendar getLeaseToDate() {
        return mLeaseToDate;
    }

    public void setLeaseToDate(Calendar value) {
        mLeaseToDate = value;
    }

    public boolean hideLeaseInfo() {
        return mHideLeaseInfo;
    }

    public void setHideLeaseInfo(boolean value) {
        mHideLeaseInfo = value;
    }

    public boolean hideLeaseTerm() {
        return mHideLeaseTerm;
    }

    public void setHideLeaseTerm(boolean value) {
        mHideLeaseTerm = value;
    }

    public boolean hideVehicleInfo() {
        return mHideVehicleInfo;
    }

    public void setHideVehicleInfo(boolean value) {
        mHideVehicleInfo = value;
    }

    public int getDueDay() {
        return mDueDay;
    }

    public void setDueDay(int value) {
        mDueDay = value;
    }

    public boolean isUBProperty() {
        return mUBProperty;
    }

    public void setUBProperty(boolean value) {
        mUBProperty = value;
    }

    public Common.ProfileUBStatementType getUBStatementType() {
        return mUBStatementType;
    }

    public void setUBStatementType(Common.ProfileUBStatementType value) {
        mUBStatementType = value;
    }

    public Common.ProfileUBStatementType getUBStatementTypeDefault() {
        return mUBStatementTypeDefault;
    }

    public void setUBStatementTypeDefault(Common.ProfileUBStatementType value) {
        mUBStatementTypeDefault = value;
    }

    public boolean hasChangedUBStatementType() {
        return mChangedUBStatementType;
    }

    public void setChangedUBStatementType(boolean value) {
        mChangedUBStatementType = value;
    }

    public boolean showUBRefundType() {
        return mShowUBRefundType;
    }

    public void setShowUBRefundType(boolean value) {
        mShowUBRefundType = value;
    }

    public Common.ProfileUBRefundType getUBRefundType() {
        return mUBRefundType;
    }

    public void setUBRefundType(Common.ProfileUBRefundType value) {
        mUBRefundType = value;
    }

    public boolean isY1OptInEnabled() {
        return mY1OptInEnabled;
    }

    public void setY1OptInEnabled(boolean value) {
        mY1OptInEnabled = value;
    }

    public String getY1ProfileUrl() {
        return mY1ProfileUrl;
    }

    public void setY1ProfileUrl(String value) {
        mY1ProfileUrl = value;
    }

    public String getProfileUrl() {
        return mProfileUrl;
    }

    public void setProfileUrl(String value) {
        mProfileUrl = value;
    }

    public boolean isEarlyMoveOutEnabled() {
        return mEarlyMoveOutEnabled;
    }

    public void setEarlyMoveOutEnabled(boolean value) {
        mEarlyMoveOutEnabled = value;
    }

    public boolean isUnitTransferEnabled() {
        return mUnitTransferEnabled;
    }

    public void setUnitTransferEnabled(boolean value) {
        mUnitTransferEnabled = value;
    }

    public boolean isWaitlistOfferEnabled() {
        return mWaitlistOfferEnabled;
    }

    public void setWaitlistOfferEnabled(boolean value) {
        mWaitlistOfferEnabled = value;
    }

    public boolean isManageOccupantsEnabled() {
        return mManageOccupantsEnabled;
    }

    public void setManageOccupantsEnabled(boolean value) {
        mManageOccupantsEnabled = value;
    }

}
