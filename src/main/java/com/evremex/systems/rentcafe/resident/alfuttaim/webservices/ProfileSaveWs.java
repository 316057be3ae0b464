package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Resident;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Saves the contact fields the resident can edit: nick name, e-mail, the three phones and the
 * SMS number.
 */
public class ProfileSaveWs extends WebServiceUtil {

    /**
     * Sends the resident's editable fields and parses the response.
     * @param act
     *            The Activity.
     * @param resident
     *            The resident holding the edited values.
     * @throws Exception
     *             Exception.
     */
    public void saveProfile(Activity act, Resident resident) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("requestType", "SaveResidentProfile"));
        nameValuePairs.add(new NameValuePair("NickName", resident.getNickName()));
        nameValuePairs.add(new NameValuePair("Email", resident.getEmail()));
        nameValuePairs.add(new NameValuePair("Phone1", resident.getPhone1()));
        nameValuePairs.add(new NameValuePair("Phone2", resident.getPhone2()));
        nameValuePairs.add(new NameValuePair("Phone3", resident.getPhone3()));
        nameValuePairs.add(new NameValuePair("SMSPhoneNumber", resident.getSMSPhoneNumber()));

        String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
        if (xmlString.length() > 0) {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(xmlString)), this);
        }
    }

}
