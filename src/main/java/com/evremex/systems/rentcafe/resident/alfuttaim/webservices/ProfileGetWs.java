package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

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
        if (localName.equals("Vehicle"))
            mVehicle = new Vehicle();
    }

    /**
     * Every element outside a <Vehicle> is a field of the resident, kept by its name; the
     * edit permission and the narrative are the screen's.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("Vehicle")) {
            if (mVehicleCount < 4)
                mResident.setVehicle(++mVehicleCount, mVehicle);
            mVehicle = null;
        } else if (mVehicle != null) {
            mVehicle.set(localName, mCurrentValue);
        } else if (localName.equalsIgnoreCase("CanEditProfile")) {
            mCanEditProfile = mCurrentValue.equalsIgnoreCase("true");
        } else if (localName.equalsIgnoreCase("CustomNarrative")) {
            // The narrative comes URL-encoded HTML, like the AutoPay replies' narratives; one
            // that does not decode is left out.
            try {
                mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        } else {
            mResident.set(localName, mCurrentValue);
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
