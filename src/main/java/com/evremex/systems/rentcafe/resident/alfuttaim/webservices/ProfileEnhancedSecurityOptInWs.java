package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Opts the resident in to the Y1 enhanced security. The reply names the page where the resident
 * confirms the e-mail address.
 */
public class ProfileEnhancedSecurityOptInWs extends WebServiceUtil {

    private String mConfirmEmailUrl = "";

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("ConfirmEmailUrl"))
            mConfirmEmailUrl = mCurrentValue;
    }

    /**
     * Sends the opt-in and parses the response.
     * @param act
     *            The Activity.
     * @throws Exception
     *             Exception.
     */
    public void optInToEnhancedSecurity(Activity act) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("requestType", "EnhancedSecurityOptIn"));

        String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
        if (xmlString.length() > 0) {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(xmlString)), this);
        }
    }

    public String getConfirmEmailUrl() {
        return mConfirmEmailUrl;
    }

}
