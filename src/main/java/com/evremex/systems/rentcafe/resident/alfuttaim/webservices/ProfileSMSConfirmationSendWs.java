package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Asks the server to text the resident's SMS number a new opt-in confirmation.
 */
public class ProfileSMSConfirmationSendWs extends WebServiceUtil {

    /**
     * Sends the request and parses the response; only the inherited error handling applies.
     * @param act
     *            The Activity.
     * @throws Exception
     *             Exception.
     */
    public void resendSMSConfirmation(Activity act) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("requestType", "SendSMSConfirmation"));

        String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
        if (xmlString.length() > 0) {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(xmlString)), this);
        }
    }

}
