/*
 * Sends the request that deletes the Pwio autopay, adding only the request type to the user's
 * credentials. A non-empty reply is parsed with this object as handler, but the class overrides no
 * SAX callbacks and exposes no result.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class AutoPayNewStylePwioDeleteWs extends WebServiceUtil {

    public void deleteNewStyleAutoPayPwio(Activity activity) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "DeleteNewStyleAutoPayPWIO"));
        pairs = WebServiceUtil.setUsernamePassword(activity, pairs);
        String result = httpPost(activity, pairs);
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

}
