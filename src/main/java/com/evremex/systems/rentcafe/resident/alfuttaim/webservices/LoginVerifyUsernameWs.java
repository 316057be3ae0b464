/*
 * Posts a VerifyUsername request through httpPost and, when the reply is not empty, SAX-parses it
 * with this object as the handler. endElement picks out the two fields as their closing tags pass,
 * and callers read them through the getters after verifyUsername returns.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Asks the server whether it knows the username, before the password is asked for. A Y1 user
 * signs in on the Y1 page instead, at the address the reply gives.
 */
public class LoginVerifyUsernameWs extends WebServiceUtil {

    private boolean mIsUsingEvremexOne;
    private String mY1LoginUrl = "";

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("IsUsingEvremexOne")) {
            // parseBoolean gives true only for "true" in any letter case; anything else, an empty
            // value included, gives false.
            mIsUsingEvremexOne = Boolean.parseBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Y1LoginUrl")) {
            mY1LoginUrl = mCurrentValue;
        }
    }

    public void verifyUsername(Activity activity, String username) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "VerifyUsername"));
        pairs.add(new NameValuePair("Username", username));
        String result = httpPost(activity, pairs);
        // An empty reply skips parsing and leaves both fields at their defaults: false and an
        // empty URL.
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public boolean isUsingEvremexOne() {
        return mIsUsingEvremexOne;
    }

    public String getY1LoginUrl() {
        return mY1LoginUrl;
    }

}
