/*
 * Gives typed access to the resident's profile reply. Nearly every getter passes one element name
 * to a helper inherited from ServerRecord (text, number, flag or choice), so nothing is copied
 * into fields and each call reads the stored value again. Only the four vehicles live in this
 * class, in an array filled through setVehicle. Address is an inner class with no state of its
 * own, so its getters read through to the Resident that made it. Lease dates are parsed from text
 * on every call rather than kept as Calendar objects.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.util.Calendar;

/**
 * The signed-in resident's profile as the server returns it: contact details, subscriptions,
 * lease, utility billing, vehicles and the options the profile page offers. Its values are kept
 * by the reply's element names (see ServerRecord); dates come as M/d/y.
 */
public class Resident extends ServerRecord {

    /**
     * The values getPreferredMoC can give; None is the fallback it hands to choice.
     */
    public enum PreferredMoC {
        None,
        Text,
        Email,
        Call
    }

    /**
     * The resident's street address; each part is "" when not given.
     */
    public class Address {

        /**
         * Reads through the enclosing Resident's text helper, the same way the outer getters do.
         */
        public String getAddressLine1() {
            return text("AddressLine1");
        }

        public String getCity() {
            return text("City");
        }

        public String getState() {
            return text("State");
        }

        public String getZipCode() {
            return text("ZipCode");
        }

    }

    // Vehicles 1 to 4; null for none.
    private final Vehicle[] mVehicles = new Vehicle[4];

    /**
     * Makes a new Address on each call, which costs little since the object only forwards to this
     * Resident.
     */
    public Address getAddress() {
        return new Address();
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
        // Stores at index number - 1, so setVehicle(2, v) is what getVehicle2 returns; a number
        // outside 1 to 4 throws ArrayIndexOutOfBoundsException, and null clears the slot.
        mVehicles[number - 1] = vehicle;
    }

    public String getFirstName() {
        return text("FirstName");
    }

    public String getLastName() {
        return text("LastName");
    }

    public String getNickName() {
        return text("NickName");
    }

    public String getEmail() {
        return text("Email");
    }

    public String getPhone1() {
        return text("Phone1");
    }

    public String getPhone2() {
        return text("Phone2");
    }

    public String getPhone3() {
        return text("Phone3");
    }

    public String getPhoneLabel1() {
        return text("PhoneLabel1");
    }

    public String getPhoneLabel2() {
        return text("PhoneLabel2");
    }

    public String getPhoneLabel3() {
        return text("PhoneLabel3");
    }

    public String getSMSPhoneNumber() {
        return text("SMSPhoneNumber");
    }

    public int getSMSOptInStatus() {
        // Read as a number, unlike OptOutOfSMS, which is a separate flag.
        return number("SMSOptInStatus");
    }

    public boolean isOptOutOfSMS() {
        return flag("OptOutOfSMS");
    }

    public boolean hideSMSOption() {
        return flag("HideSMSOption");
    }

    public PreferredMoC getPreferredMoC() {
        return choice("PreferredMoC", PreferredMoC.None);
    }

    public String getWallDisplayName() {
        return text("WallDisplayName");
    }

    /**
     * Uses the enum Common holds, not one nested here, with None as its fallback.
     */
    public Common.ProfilePMEmailDigest getPMEmailDigest() {
        return choice("PMEmailDigest", Common.ProfilePMEmailDigest.None);
    }

    public boolean allowPMsFromWall() {
        return flag("AllowPMsFromWall");
    }

    public boolean isSubscribeToVoiceCalls() {
        return flag("SubscribeToVoiceCalls");
    }

    public boolean isSubscribeToEmails() {
        return flag("SubscribeToEmails");
    }

    public Calendar getLeaseFromDate() {
        // Parses the stored text on every call with the M/d/y pattern and null as the last
        // argument to Formatter; nothing is cached.
        return Formatter.fromStringToCalendar(text("LeaseFromDate"), "M/d/y", null);
    }

    public Calendar getLeaseToDate() {
        return Formatter.fromStringToCalendar(text("LeaseToDate"), "M/d/y", null);
    }

    public boolean hideLeaseInfo() {
        return flag("HideLeaseInfo");
    }

    public boolean hideLeaseTerm() {
        return flag("HideLeaseTerm");
    }

    public boolean hideVehicleInfo() {
        return flag("HideVehicleInfo");
    }

    public int getDueDay() {
        return number("DueDay");
    }

    public boolean isUBProperty() {
        return flag("UBProperty");
    }

    public Common.ProfileUBStatementType getUBStatementType() {
        // The resident's current choice; getUBStatementTypeDefault reads a separate element, and
        // both fall back to Unknown.
        return choice("UBStatementType", Common.ProfileUBStatementType.Unknown);
    }

    public Common.ProfileUBStatementType getUBStatementTypeDefault() {
        return choice("UBStatementTypeDefault", Common.ProfileUBStatementType.Unknown);
    }

    public boolean hasChangedUBStatementType() {
        return flag("ChangedUBStatementType");
    }

    public boolean showUBRefundType() {
        return flag("ShowUBRefundType");
    }

    public Common.ProfileUBRefundType getUBRefundType() {
        // Read whether or not showUBRefundType is set; the two come from separate elements.
        return choice("UBRefundType", Common.ProfileUBRefundType.Unknown);
    }

    public boolean isY1OptInEnabled() {
        return flag("Y1OptInEnabled");
    }

    public String getY1ProfileUrl() {
        return text("Y1ProfileUrl");
    }

    public String getProfileUrl() {
        return text("ProfileUrl");
    }

    public boolean isEarlyMoveOutEnabled() {
        return flag("EarlyMoveOutEnabled");
    }

    public boolean isUnitTransferEnabled() {
        return flag("UnitTransferEnabled");
    }

    public boolean isWaitlistOfferEnabled() {
        return flag("WaitlistOfferEnabled");
    }

    public boolean isManageOccupantsEnabled() {
        return flag("ManageOccupantsEnabled");
    }

}
