/*
 * Requests the property's announcements and builds a PropertyAnnouncement from each <Announcement>
 * element of the reply, in reply order. setIsForPopUps must be called before
 * getPropertyAnnouncements, because the flag is read while the form is built. The parse then runs
 * through the SAX callbacks: startElement opens a new announcement, and endElement fills it and
 * stores it. Results build up in one list that nothing here clears, so a second request on the
 * same instance appends to the first one's results.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyAnnouncement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the announcements of the signed-in resident's property, each an <Announcement> with
 * its Title and HTML Description.
 */
public class PropertyAnnouncementsGetWs extends WebServiceUtil {

    private final ArrayList<PropertyAnnouncement> mAnnouncements = new ArrayList<>();
    /**
     * Non-null only between an <Announcement> start tag and its end tag.
     */
    private PropertyAnnouncement mAnnouncement;
    private boolean mIsForPopUps = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("Announcement")) {
            mAnnouncement = new PropertyAnnouncement();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // A Title or Description outside an announcement is ignored here, and the envelope's
        // elements were already handled by the base class above.
        if (mAnnouncement == null) {
            return;
        }
        if (localName.equalsIgnoreCase("Title")) {
            mAnnouncement.setTitle(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Description")) {
            mAnnouncement.setDescription(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Announcement")) {
            mAnnouncements.add(mAnnouncement);
            mAnnouncement = null;
        }
    }

    /**
     * Pop-ups are the announcements the property marks to be shown on their own.
     */
    public void setIsForPopUps(boolean isForPopUps) {
        mIsForPopUps = isForPopUps;
    }

    /**
     * latestOnly asks for the newest announcement alone.
     */
    public void getPropertyAnnouncements(Activity activity, boolean latestOnly) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "GetPropertyAnnouncements"));
        pairs.add(new NameValuePair("IsForPopUps", mIsForPopUps ? "true" : "false"));
        pairs.add(new NameValuePair("LatestOnly", latestOnly ? "true" : "false"));
        // Adds Username, Password and, once a profile has been chosen, ProfileId to this same
        // list.
        pairs = WebServiceUtil.setUsernamePassword(activity, pairs);
        String result = httpPost(activity, pairs);
        // An empty body is not parsed and leaves the list as it was.
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public ArrayList<PropertyAnnouncement> getAnnouncements() {
        return mAnnouncements;
    }

}
