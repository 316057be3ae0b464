/*
 * Posts a GetWidgetInfo request signed with the widget's stored credentials, then reads the flat
 * reply through endElement. It keeps the balance, the currency, whether to show payments, one
 * announcement and one event. Each field keeps its default when the reply lacks its element: a
 * balance of 0, currency USD, the payment section shown, and a null announcement and event.
 * getWidgetInfo fills the fields before it returns. On a status other than 200 it throws through
 * httpPost and leaves them at those defaults.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyEvent;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches what the home-screen widget shows: balance, first announcement and next event. It signs
 * in with the credentials stored for the widget at sign-in, not the session's, because the widget
 * outlives the session.
 */
public class WidgetInfoGetWs extends WebServiceUtil {

    private double mAccountBalance = 0;
    private String mCurrencyCode = "USD";
    private boolean mHidePaymentSection = false;
    private PropertyAnnouncement mAnnouncement;
    private PropertyEvent mEvent;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("AccountBalance")) {
            // A balance that does not parse is logged, and the previous value stays, which is 0 at
            // first; a reply of 125.50 becomes 125.5.
            try {
                mAccountBalance = Double.parseDouble(mCurrentValue);
            } catch (Throwable t) {
                Common.logException(t);
            }
        } else if (localName.equalsIgnoreCase("CurrencyCode")) {
            mCurrencyCode = mCurrentValue;
        } else if (localName.equalsIgnoreCase("HidePaymentSection")) {
            mHidePaymentSection = mCurrentValue.equalsIgnoreCase("true");
        } else if (localName.equalsIgnoreCase("AnnouncementTitle")) {
            // Each AnnouncementTitle replaces the announcement, so only the last one in the reply
            // is kept, and it holds only its title.
            mAnnouncement = new PropertyAnnouncement();
            mAnnouncement.setTitle(mCurrentValue);
        } else if (localName.equalsIgnoreCase("EventDescription")) {
            // The reply sends the event's date right after its description.
            mEvent = new PropertyEvent();
            mEvent.setDescription(mCurrentValue);
        } else if (localName.equalsIgnoreCase("EventDate")) {
            // Needs the EventDescription before it to have created mEvent; the text is passed with
            // the pattern M/d/y.
            mEvent.setEventDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        }
    }

    public void getWidgetInfo(Activity activity) throws Exception {
        // Reads the app's private preferences, where the widget's own copies of the credentials
        // are kept; a missing key gives an empty string.
        SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "GetWidgetInfo"));
        pairs.add(new NameValuePair("Username", preferences.getString(activity.getString(R.string.pref_key_username_widget), "")));
        pairs.add(new NameValuePair("Password", preferences.getString(activity.getString(R.string.pref_key_password_widget), "")));
        pairs.add(new NameValuePair("ProfileId", preferences.getString(activity.getString(R.string.pref_key_pmuserexresxrefid_widget), "")));
        // setUsernamePassword is not used here, so the session's credentials and profile id are
        // not sent.
        String result = httpPost(activity, pairs);
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public double getAccountBalance() {
        return mAccountBalance;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public boolean hidePaymentSection() {
        return mHidePaymentSection;
    }

    public PropertyAnnouncement getAnnouncement() {
        return mAnnouncement;
    }

    public PropertyEvent getEvent() {
        return mEvent;
    }

}
