/*
 * Gathers what the sign-in reply says about one profile in three kinds of storage. Plain fields
 * with setters hold the id, inactive state and property name. Final collections are returned as
 * they are, so a reader fills them in place: menu items, custom pages, services, review categories
 * and translations. setMenuValue puts raw element text into mMenuValues, which the flag and
 * address getters read by name, while readProfilePageField routes the profile page's elements into
 * fields through a switch. Getters keep no state of their own and give defaults until the reader
 * has run.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One of the resident's profiles (a lease at a property), as the server returns it at sign-in.
 */
public class ResidentProfile {

    /**
     * Identifies the profile; 0 until setId is called.
     */
    private long mId;
    // Server texts mapped to this profile's language, used by Translator.translateContent.
    private HashMap<String, String> mTranslations = new HashMap<>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Returns the map itself and there is no setter, so translations are added to the returned
     * map.
     */
    public HashMap<String, String> getTranslations() {
        return mTranslations;
    }

    // The drawer's part of the sign-in reply, read by webservices/MenuReplyReader.
    private final ArrayList<MenuItemData> mMenuItems = new ArrayList<>();
    /**
     * The lists are final and have no setters: callers add to the list a getter returns.
     */
    private final ArrayList<CustomPage> mCustomPages = new ArrayList<>();
    private final ArrayList<ResidentService> mServices = new ArrayList<>();
    private final ArrayList<String> mPropertyReviewCategories = new ArrayList<>();
    // The flags ("true" or "false") and the addresses the menu reads, by their reply element's name.
    private final HashMap<String, String> mMenuValues = new HashMap<>();

    public ArrayList<MenuItemData> getMenuItems() {
        return mMenuItems;
    }

    public ArrayList<CustomPage> getCustomPages() {
        return mCustomPages;
    }

    public ArrayList<ResidentService> getServices() {
        return mServices;
    }

    public ArrayList<String> getPropertyReviewCategories() {
        return mPropertyReviewCategories;
    }

    /**
     * A repeated name overwrites the earlier value; a name no getter asks for is kept but never
     * read.
     */
    public void setMenuValue(String name, String value) {
        mMenuValues.put(name, value);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case: a missing name gives null and so
     * false, and "1" or "yes" also give false.
     */
    private boolean isMenuFlagSet(String name) {
        return Boolean.parseBoolean(mMenuValues.get(name));
    }

    // An address the reply leaves out is "", which the menu treats as none.
    private String getMenuValue(String name) {
        // getOrDefault gives "" only when the name is absent; a name stored with a null value
        // still returns null.
        return mMenuValues.getOrDefault(name, "");
    }

    /**
     * Each flag getter below returns false unless its element was stored as "true", so a flag the
     * reply leaves out reads as false.
     */
    public boolean canAddServiceRequest() {
        return isMenuFlagSet("CanAddServiceRequest");
    }

    public boolean hideChargeDetails() {
        return isMenuFlagSet("HideChargeDetails");
    }

    public boolean hidePaymentSection() {
        return isMenuFlagSet("HidePaymentSection");
    }

    public boolean isChatIQEnabled() {
        return isMenuFlagSet("IsChatIQEnabled");
    }

    public boolean isCheckScanEnabled() {
        return isMenuFlagSet("IsCheckScanEnabled");
    }

    public boolean isMaintenanceOnlyPortal() {
        return isMenuFlagSet("IsMaintenanceOnlyPortal");
    }

    public boolean isOneTimeAchEnabled() {
        return isMenuFlagSet("IsOneTimeAchEnabled");
    }

    public boolean isOneTimeCreditCardEnabled() {
        return isMenuFlagSet("IsOneTimeCreditCardEnabled");
    }

    public boolean isOneTimeDebitCardEnabled() {
        return isMenuFlagSet("IsOneTimeDebitCardEnabled");
    }

    public boolean isParkingManagerEnabled() {
        return isMenuFlagSet("IsParkingManagerEnabled");
    }

    public boolean isPaymentOnlyPortal() {
        return isMenuFlagSet("IsPaymentOnlyPortal");
    }

    public boolean isRecurringAchEnabled() {
        return isMenuFlagSet("IsRecurringAchEnabled");
    }

    public boolean isRecurringCreditCardEnabled() {
        return isMenuFlagSet("IsRecurringCreditCardEnabled");
    }

    public boolean isRecurringDebitCardEnabled() {
        return isMenuFlagSet("IsRecurringDebitCardEnabled");
    }

    public boolean isRentersInsuranceEnabled() {
        return isMenuFlagSet("IsRentersInsuranceEnabled");
    }

    public boolean isStudentGuarantor() {
        return isMenuFlagSet("IsStudentGuarantor");
    }

    public boolean isThirdPartyPaymentEnabled() {
        return isMenuFlagSet("IsThirdPartyPaymentEnabled");
    }

    public boolean isUsingVirtuosoForWo() {
        return isMenuFlagSet("IsUsingVirtuosoForWo");
    }

    public boolean shouldDisableAutopay() {
        return isMenuFlagSet("ShouldDisableAutopay");
    }

    public boolean shouldHideAutopay() {
        return isMenuFlagSet("ShouldHideAutopay");
    }

    public boolean shouldHideConcierge() {
        return isMenuFlagSet("ShouldHideConcierge");
    }

    public boolean shouldHideConciergeAuthorizedGuest() {
        return isMenuFlagSet("ShouldHideConciergeAuthorizedGuest");
    }

    public boolean shouldHideConciergeAwayNotice() {
        return isMenuFlagSet("ShouldHideConciergeAwayNotice");
    }

    public boolean shouldHideConciergeKeyTracking() {
        return isMenuFlagSet("ShouldHideConciergeKeyTracking");
    }

    public boolean shouldHideConciergePackageDelivery() {
        return isMenuFlagSet("ShouldHideConciergePackageDelivery");
    }

    public boolean shouldHideConciergePreferences() {
        return isMenuFlagSet("ShouldHideConciergePreferences");
    }

    public boolean shouldHideConciergeReservation() {
        return isMenuFlagSet("ShouldHideConciergeReservation");
    }

    public boolean shouldHideMaintenanceRequest() {
        return isMenuFlagSet("ShouldHideMaintenanceRequest");
    }

    /**
     * ShouldShowDocumentSigning and DocumentSigningUrl are separate elements, so the flag can be
     * true while the address is "".
     */
    public boolean shouldShowDocumentSigning() {
        return isMenuFlagSet("ShouldShowDocumentSigning");
    }

    public boolean shouldShowLeaseRenewal() {
        return isMenuFlagSet("ShouldShowLeaseRenewal");
    }

    public boolean shouldShowPaymentRecentActivity() {
        return isMenuFlagSet("ShouldShowPaymentRecentActivity");
    }

    public boolean shouldShowSmartHome() {
        return isMenuFlagSet("ShouldShowSmartHome");
    }

    public boolean showInspectionForm() {
        return isMenuFlagSet("ShowInspectionForm");
    }

    public boolean showMeetTheTeam() {
        return isMenuFlagSet("ShowMeetTheTeam");
    }

    public boolean showPropertyReview() {
        return isMenuFlagSet("ShowPropertyReview");
    }

    public boolean showRSVP() {
        return isMenuFlagSet("ShowRSVP");
    }

    public boolean showResAdvocacy() {
        return isMenuFlagSet("ShowResAdvocacy");
    }

    public boolean showResidentReferrals() {
        return isMenuFlagSet("ShowResidentReferrals");
    }

    /**
     * showRsPower and getRsPowerUrl likewise read two separate entries of mMenuValues.
     */
    public boolean showRsPower() {
        return isMenuFlagSet("ShowRsPower");
    }

    public boolean showServiceRequestHistory() {
        return isMenuFlagSet("ShowServiceRequestHistory");
    }

    /**
     * A label rather than an address, read the same way, so a missing one is "" too.
     */
    public String getAutopayLabel() {
        return getMenuValue("AutopayLabel");
    }

    public String getChatIQURL() {
        return getMenuValue("ChatIQURL");
    }

    public String getDocumentSigningUrl() {
        return getMenuValue("DocumentSigningUrl");
    }

    public String getGuarantorProfileUrl() {
        return getMenuValue("GuarantorProfileUrl");
    }

    /**
     * Pairs with shouldShowLeaseRenewal, but neither getter checks the other.
     */
    public String getLeaseRenewalUrl() {
        return getMenuValue("LeaseRenewalUrl");
    }

    public String getMyDocumentsUrl() {
        return getMenuValue("MyDocumentsUrl");
    }

    public String getRentersInsuranceURL() {
        return getMenuValue("RentersInsuranceURL");
    }

    public String getResidentReferralsUrl() {
        return getMenuValue("ResidentReferralsUrl");
    }

    public String getRsPowerUrl() {
        return getMenuValue("RsPowerUrl");
    }

    // An inactive profile (a past lease) cannot be signed in to.
    private boolean mIsInactive;
    private String mPropertyName = "";

    public boolean isInactive() {
        return mIsInactive;
    }

    /**
     * False until set, so a profile counts as active unless the reader marks it.
     */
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
    /**
     * Stays 0 when the reply has no Rent or an empty one.
     */
    private double mRent;
    private String mRentPeriod = "";
    private String mSMSDisclosureURL = "";
    private String mTenantCode = "";
    private boolean mShowBulletinBoard;
    private boolean mShowPhoneCountryPicker;
    private boolean mShowTenantCode;
    private boolean mShowPreferredMoC;
    /**
     * Stays "USD" until readProfilePageField sees a CurrencyCode element; an empty CurrencyCode
     * replaces it with "".
     */
    private String mCurrencyCode = "USD";

    /**
     * Written only by readProfilePageField; each is "" until its element is read.
     */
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

    /**
     * These show flags read fields, not mMenuValues, so setMenuValue never changes them.
     */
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
        // Worked out once before the switch and used only by the boolean cases: "True" or "TRUE"
        // gives true, while "1", "yes" or "" give false. value must not be null, since
        // equalsIgnoreCase is called on it before any case is chosen.
        boolean flag = value.equalsIgnoreCase("true");
        // The String switch is case-sensitive, so "rent" matches nothing and returns false; a null
        // name throws NullPointerException.
        switch (name) {
            case "AccountDeleteURL": mAccountDeleteURL = value; break;
            case "Country": mCountry = value; break;
            // Country and CountryCode are kept as separate raw texts; nothing checks that they
            // agree.
            case "CountryCode": mCountryCode = value; break;
            case "CurrencyCode": mCurrencyCode = value; break;
            // Empty text gives 0; otherwise Double.parseDouble, so "1250.5" gives 1250.5 and text
            // such as "n/a" throws NumberFormatException, leaving mRent unchanged.
            case "Rent": mRent = value.length() == 0 ? 0 : Double.parseDouble(value); break;
            case "RentPeriod": mRentPeriod = value; break;
            case "SMSDisclosureURL": mSMSDisclosureURL = value; break;
            case "TenantCode": mTenantCode = value; break;
            // The four Show cases take flag, so any text other than "true" in some case turns them
            // off.
            case "ShowBulletinBoard": mShowBulletinBoard = flag; break;
            case "ShowPhoneCountryPicker": mShowPhoneCountryPicker = flag; break;
            case "ShowTenantCode": mShowTenantCode = flag; break;
            case "ShowPreferredMoC": mShowPreferredMoC = flag; break;
            // The element is ThirdPartyLinkWarning, without the Enabled that the field and getter
            // carry.
            case "ThirdPartyLinkWarning": mThirdPartyLinkWarningEnabled = flag; break;
            // The dialog texts are stored as sent, with no check that the warning flag is on.
            case "ThirdPartyLinkDialogTitle": mThirdPartyLinkDialogTitle = value; break;
            case "ThirdPartyLinkDialogMessage": mThirdPartyLinkDialogMessage = value; break;
            case "ThirdPartyLinkContinueButtonText": mThirdPartyLinkContinueButtonText = value; break;
            case "ThirdPartyLinkCancelButtonText": mThirdPartyLinkCancelButtonText = value; break;
            // Leaves every field untouched so the caller can try the element elsewhere.
            default: return false;
        }
        return true;
    }

    // Whether links outside the app's domains ask first, and that dialog's texts.
    private boolean mThirdPartyLinkWarningEnabled;
    /**
     * Declared below the method that writes them, which Java allows; readProfilePageField is their
     * only writer.
     */
    private String mThirdPartyLinkDialogTitle = "";
    private String mThirdPartyLinkDialogMessage = "";
    private String mThirdPartyLinkContinueButtonText = "";
    private String mThirdPartyLinkCancelButtonText = "";

    /**
     * False until a ThirdPartyLinkWarning element of "true" is read.
     */
    public boolean isThirdPartyLinkWarningEnabled() {
        return mThirdPartyLinkWarningEnabled;
    }

    /**
     * Returns "" until the matching element is read.
     */
    public String getThirdPartyLinkDialogTitle() {
        return mThirdPartyLinkDialogTitle;
    }

    public String getThirdPartyLinkDialogMessage() {
        return mThirdPartyLinkDialogMessage;
    }

    public String getThirdPartyLinkContinueButtonText() {
        return mThirdPartyLinkContinueButtonText;
    }

    public String getThirdPartyLinkCancelButtonText() {
        return mThirdPartyLinkCancelButtonText;
    }

}
