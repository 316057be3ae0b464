package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the signed-in resident's profile, whether the resident may edit it, and the property's
 * narrative for the profile page.
 */
public class ProfileGetWs extends WebServiceUtil {

    private final Resident mResident = new Resident();
    private boolean mCanEditProfile = false;
    private String mCustomNarrative = "";
    // The <Vehicle> being read, null outside one; vehicles fill slots 1 to 4 in reply order.
    private Vehicle mVehicle;
    private int mVehicleCount = 0;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("Vehicle"))
            mVehicle = new Vehicle();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String v = mCurrentValue;
        try {
            if (mVehicle != null) {
                switch (localName) {
                    case "Make": mVehicle.setMake(v); break;
                    case "Model": mVehicle.setModel(v); break;
                    case "Year": mVehicle.setYear(v.length() == 0 ? 0 : Integer.parseInt(v)); break;
                    case "Color": mVehicle.setColor(v); break;
                    case "LicensePlateNumber": mVehicle.setLicensePlateNumber(v); break;
                    case "LicensePlateState": mVehicle.setLicensePlateState(v); break;
                    case "Vehicle":
                        if (mVehicleCount < 4)
                            mResident.setVehicle(++mVehicleCount, mVehicle);
                        mVehicle = null;
                        break;
                }
                return;
            }
            boolean flag = v.equalsIgnoreCase("true");
            switch (localName) {
                case "CanEditProfile": mCanEditProfile = flag; break;
                // The narrative comes URL-encoded HTML, like the AutoPay replies' narratives.
                case "CustomNarrative": mCustomNarrative = Common.fromHtml(URLDecoder.decode(v, "UTF-8")).toString(); break;
                case "FirstName": mResident.setFirstName(v); break;
                case "LastName": mResident.setLastName(v); break;
                case "NickName": mResident.setNickName(v); break;
                case "Email": mResident.setEmail(v); break;
                case "Phone1": mResident.setPhone(1, v); break;
                case "Phone2": mResident.setPhone(2, v); break;
                case "Phone3": mResident.setPhone(3, v); break;
                case "PhoneLabel1": mResident.setPhoneLabel(1, v); break;
                case "PhoneLabel2": mResident.setPhoneLabel(2, v); break;
                case "PhoneLabel3": mResident.setPhoneLabel(3, v); break;
                case "SMSPhoneNumber": mResident.setSMSPhoneNumber(v); break;
                case "SMSOptInStatus": mResident.setSMSOptInStatus(Integer.parseInt(v)); break;
                case "OptOutOfSMS": mResident.setOptOutOfSMS(flag); break;
                case "HideSMSOption": mResident.setHideSMSOption(flag); break;
                case "PreferredMoC": mResident.setPreferredMoC(Resident.PreferredMoC.valueOf(v)); break;
                case "WallDisplayName": mResident.setWallDisplayName(v); break;
                case "PMEmailDigest": mResident.setPMEmailDigest(Common.ProfilePMEmailDigest.valueOf(v)); break;
                case "AllowPMsFromWall": mResident.setAllowPMsFromWall(flag); break;
                case "SubscribeToVoiceCalls": mResident.setSubscribeToVoiceCalls(flag); break;
                case "SubscribeToEmails": mResident.setSubscribeToEmails(flag); break;
                case "AddressLine1": mResident.getAddress().setAddressLine1(v); break;
                case "City": mResident.getAddress().setCity(v); break;
                case "State": mResident.getAddress().setState(v); break;
                case "ZipCode": mResident.getAddress().setZipCode(v); break;
                // Replies carry dates as M/d/y.
                case "LeaseFromDate": mResident.setLeaseFromDate(Formatter.fromStringToCalendar(v, "M/d/y", null)); break;
                case "LeaseToDate": mResident.setLeaseToDate(Formatter.fromStringToCalendar(v, "M/d/y", null)); break;
                case "HideLeaseInfo": mResident.setHideLeaseInfo(flag); break;
                case "HideLeaseTerm": mResident.setHideLeaseTerm(flag); break;
                case "HideVehicleInfo": mResident.setHideVehicleInfo(flag); break;
                case "DueDay": mResident.setDueDay(Integer.parseInt(v)); break;
                case "UBProperty": mResident.setUBProperty(flag); break;
                case "UBStatementType": mResident.setUBStatementType(Common.ProfileUBStatementType.valueOf(v)); break;
                case "UBStatementTypeDefault": mResident.setUBStatementTypeDefault(Common.ProfileUBStatementType.valueOf(v)); break;
                case "ChangedUBStatementType": mResident.setChangedUBStatementType(flag); break;
                case "ShowUBRefundType": mResident.setShowUBRefundType(flag); break;
                case "UBRefundType": mResident.setUBRefundType(Common.ProfileUBRefundType.valueOf(v)); break;
                case "Y1OptInEnabled": mResident.setY1OptInEnabled(flag); break;
                case "Y1ProfileUrl": mResident.setY1ProfileUrl(v); break;
                case "ProfileUrl": mResident.setProfileUrl(v); break;
                case "EarlyMoveOutEnabled": mResident.setEarlyMoveOutEnabled(flag); break;
                case "UnitTransferEnabled": mResident.setUnitTransferEnabled(flag); break;
                case "WaitlistOfferEnabled": mResident.setWaitlistOfferEnabled(flag); break;
                case "ManageOccupantsEnabled": mResident.setManageOccupantsEnabled(flag); break;
            }
        } catch (Exception e) {
            // An unreadable value leaves the field at its default; the rest of the reply is read.
            Common.logException(e);
        }
    }

    /**
     * Fetches the profile and parses the response.
     * @param act
     *            The Activity.
     * @throws Exception
     *             Exception.
     */
    public void getProfile(Activity act) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("requestType", "GetResidentProfile"));

        String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
        if (xmlString.length() > 0) {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            final SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(xmlString)), this);
        }
    }

    public Resident getResident() {
        return mResident;
    }

    public boolean canEditProfile() {
        return mCanEditProfile;
    }

    public String getCustomNarrative() {
        return mCustomNarrative;
    }

}
