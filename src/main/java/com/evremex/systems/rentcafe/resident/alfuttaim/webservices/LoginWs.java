package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Signs in with a password, or with the access token of biometric sign-in. The reply lists the
 * resident's profiles; a sign-in without an error message puts its credentials in the session,
 * where setUsernamePassword finds them for the later requests.
 */
public class LoginWs extends WebServiceUtil {

    private final ArrayList<ResidentProfile> mResidentProfiles = new ArrayList<>();
    // The profile whose elements are being read.
    private ResidentProfile mProfile;
    private String mTranslationKey;
    // Reads the drawer's menu, flags and addresses of the profile.
    private final MenuReplyReader mMenuReader = new MenuReplyReader();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ResidentProfile")) {
            mProfile = new ResidentProfile();
        } else if (localName.equalsIgnoreCase("Translation")) {
            mTranslationKey = attributes.getValue("key");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (mProfile == null) {
            return;
        }
        mMenuReader.endElement(localName, mCurrentValue, mProfile);
        if (localName.equalsIgnoreCase("Id")) {
            try {
                mProfile.setId(Long.parseLong(mCurrentValue));
            } catch (Throwable t) {
                Common.logException(t);
            }
        } else if (localName.equalsIgnoreCase("PropertyName")) {
            mProfile.setPropertyName(mCurrentValue);
        } else if (localName.equalsIgnoreCase("IsInactive")) {
            mProfile.setInactive(Boolean.parseBoolean(mCurrentValue));
        } else if (localName.equalsIgnoreCase("Translation")) {
            mProfile.getTranslations().put(mTranslationKey, mCurrentValue);
        } else if (mProfile.readProfilePageField(localName, mCurrentValue)) {
            // One of the profile screen's settings, kept by the profile.
        } else if (localName.equalsIgnoreCase("ResidentProfile")) {
            mResidentProfiles.add(mProfile);
            mProfile = null;
        }
    }

    public void login(Activity activity, String username, String password) throws Exception {
        post(activity, username, new NameValuePair("Password", password));
        if (getErrorMessage().length() == 0) {
            Common.setCredentials(username, password);
        }
    }

    /**
     * The token then stands for the session's password in the later requests.
     */
    public void loginWithAccessToken(Activity activity, String username, String accessToken) throws Exception {
        post(activity, username, new NameValuePair("AccessToken", accessToken));
        if (getErrorMessage().length() == 0) {
            Common.setCredentials(username, accessToken);
        }
    }

    private void post(Activity activity, String username, NameValuePair credential) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "Login"));
        pairs.add(new NameValuePair("Username", username));
        pairs.add(credential);
        String result = httpPost(activity, pairs);
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public ArrayList<ResidentProfile> getResidentProfiles() {
        return mResidentProfiles;
    }

}
