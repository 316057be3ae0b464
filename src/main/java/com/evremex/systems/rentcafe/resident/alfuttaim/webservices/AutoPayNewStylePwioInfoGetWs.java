/*
 * Asks the server to price a Pwio autopay setup and keeps the figures it returns.
 * newStyleAutoPayPwioInfoGet stores the activity, then posts the setup's fields plus one numbered
 * group of fields per roommate. It then SAX-parses the reply with this object as handler, and
 * endElement copies each recognised tag into a field, decoding and translating warnings with the
 * stored activity. The getters expose the results. Unlike the fixed-charge info request, the Pwio
 * passed in is only read and never updated.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;
import android.text.Html;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayPwio;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Roommate;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Translator;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AutoPayNewStylePwioInfoGetWs extends WebServiceUtil {

    private String mCustomNarrative = "";
    private Calendar mFirstPaymentDate = null;
    /**
     * Falls back to 0 when the reply's value doesn't parse as a double.
     */
    private double mConvenienceFeeAmount = 0;
    private String mConvenienceFeeDescription = "";
    private String mServiceFee = "";
    private String mServiceFeeInfo = "";
    private String mTermMessage = "";
    /**
     * Holds translated, non-blank warnings. Nothing here clears the list, so a reused instance
     * keeps adding to it across requests.
     */
    private final ArrayList<String> mWarnings = new ArrayList<>();
    /**
     * Set by the request method and read in endElement for translation, so it must be set before
     * parsing begins.
     */
    private Activity mActivity;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("CustomNarrative")) {
            try {
                // For example, "Pay%20on+time" decodes to "Pay on time" before the HTML is
                // stripped; any exception leaves the narrative empty.
                mCustomNarrative = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCustomNarrative = Common.fromHtml(mCustomNarrative).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        } else if (localName.equalsIgnoreCase("FirstPaymentDate")) {
            mFirstPaymentDate = Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null);
        } else if (localName.equalsIgnoreCase("ConvenienceFeeAmount")) {
            try {
                mConvenienceFeeAmount = Double.parseDouble(mCurrentValue);
            } catch (Throwable t) {
                mConvenienceFeeAmount = 0;
            }
        } else if (localName.equalsIgnoreCase("ConvenienceFeeDescription")) {
            mConvenienceFeeDescription = mCurrentValue;
        } else if (localName.equalsIgnoreCase("ServiceFee")) {
            // Html.fromHtml followed by toString keeps only the text, so tags disappear and
            // entities such as "&amp;" become "&".
            mServiceFee = Html.fromHtml(mCurrentValue).toString();
        } else if (localName.equalsIgnoreCase("ServiceFeeInfoText")) {
            mServiceFeeInfo = Html.fromHtml(mCurrentValue).toString();
        } else if (localName.equalsIgnoreCase("TermMessage")) {
            mTermMessage = Html.fromHtml(mCurrentValue).toString();
        } else if (localName.equalsIgnoreCase("Warning")) {
            try {
                String warning = URLDecoder.decode(mCurrentValue, "UTF-8");
                warning = Common.fromHtml(warning).toString();
                // A warning made only of spaces trims to empty and is skipped.
                if (warning != null && warning.length() > 0) {
                    warning = warning.trim();
                    if (warning.length() > 0) {
                        mWarnings.add(Translator.translateContent(mActivity, warning));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Common.logException(e);
            }
        }
    }

    public void newStyleAutoPayPwioInfoGet(Activity activity, AutoPayPwio pwio, AutoPay autoPay) throws Exception {
        mActivity = activity;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "GetNewStyleAutoPayPWIOInfo"));
        pairs.add(new NameValuePair("PaymentAccount", pwio.getSelectedAccountUnmasked()));
        pairs.add(new NameValuePair("PayOnDay", Integer.toString(pwio.getPayOnDay())));
        // Locale.US keeps a decimal point, so 150 is sent as "150.00" and 12.5 as "12.50".
        pairs.add(new NameValuePair("MaxAmount", String.format(Locale.US, "%.2f", pwio.getMaxAmount())));
        pairs.add(new NameValuePair("Percentage", String.format(Locale.US, "%.2f", pwio.getPercentage())));
        pairs.add(new NameValuePair("StartDate", Formatter.fromCalendarToString(pwio.getStartDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("EndDate", Formatter.fromCalendarToString(pwio.getEndDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("HasSelectedLeaseStart", pwio.hasSelectedLeaseStartDate() ? "true" : "false"));
        pairs.add(new NameValuePair("HasSelectedLeaseEnd", pwio.hasSelectedLeaseEndDate() ? "true" : "false"));
        pairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autoPay.isInternationalAddACHWorkflow() ? "true" : "false"));
        // The count tells the server how many indexed groups follow. With two roommates the pairs
        // are RoommateId_0, RoommateName_0, RoommateEmail_0 and RoommatePercentage_0, then the
        // same four names ending in _1.
        pairs.add(new NameValuePair("RoommateCount", Integer.toString(pwio.getRoommates().size())));
        for (int x = 0; x < pwio.getRoommates().size(); x++) {
            Roommate roommate = pwio.getRoommates().get(x);
            // Locale.US makes %d print ASCII digits, since some locales format integers with other
            // digit characters.
            pairs.add(new NameValuePair(String.format(Locale.US, "RoommateId_%d", x), Long.toString(roommate.getRoommateId())));
            pairs.add(new NameValuePair(String.format(Locale.US, "RoommateName_%d", x), roommate.getName()));
            pairs.add(new NameValuePair(String.format(Locale.US, "RoommateEmail_%d", x), roommate.getEmail()));
            pairs.add(new NameValuePair(String.format(Locale.US, "RoommatePercentage_%d", x), String.format(Locale.US, "%.2f", roommate.getPercentage())));
        }
        pairs = WebServiceUtil.setUsernamePassword(mActivity, pairs);
        String result = httpPost(activity, pairs);
        // An empty reply skips parsing and leaves every field as it was.
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public String getCustomNarrative() {
        return mCustomNarrative;
    }

    public Calendar getFirstPaymentDate() {
        return mFirstPaymentDate;
    }

    public double getConvenienceFeeAmount() {
        return mConvenienceFeeAmount;
    }

    public String getConvenienceFeeDescription() {
        return mConvenienceFeeDescription;
    }

    public String getServiceFee() {
        return mServiceFee;
    }

    public String getServiceFeeInfo() {
        return mServiceFeeInfo;
    }

    public String getTermMessage() {
        return mTermMessage;
    }

    public ArrayList<String> getWarnings() {
        return mWarnings;
    }

}
