/*
 * Asks the server to recalculate a fixed-amount autopay setup and writes the reply back into the
 * caller's AutoPayFixedCharge. getNewStyleAutoPayFixedInfo stores the activity and the charge,
 * then posts the charge's fields as name/value pairs. It then SAX-parses the reply with this
 * object as handler, so endElement runs on each closing tag and copies every recognised value onto
 * that same charge. The request method must run before parsing starts, because endElement uses the
 * stored charge and activity. Afterwards getUpdatedFixedCharge, getCustomNarrative and getWarnings
 * expose the results.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;
import android.text.Html;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayFixedCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Translator;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AutoPayNewStyleFixedInfoGetWs extends WebServiceUtil {

    /**
     * This is the reference the caller passed in, so every setter in endElement changes the
     * caller's own object, and getUpdatedFixedCharge returns that same instance.
     */
    private AutoPayFixedCharge mFixedCharge;
    private String mCustomNarrative = "";
    /**
     * Collects translated, non-blank warnings. Nothing here clears the list, so reusing one
     * instance for several requests keeps the earlier entries.
     */
    private final ArrayList<String> mWarnings = new ArrayList<>();
    private Activity mActivity;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler runs before any branch reads the inherited mCurrentValue.
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("CustomNarrative")) {
            try {
                // The narrative arrives URL-encoded and then HTML-formatted: for example,
                // "Pay%20on+time" decodes to "Pay on time". A failure in either step leaves an
                // empty narrative instead of stopping the parse.
                mCustomNarrative = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCustomNarrative = Common.fromHtml(mCustomNarrative).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        } else if (localName.equalsIgnoreCase("PaymentAccount")) {
            mFixedCharge.setSelectedAccountUnmaskedForDisplay(mCurrentValue);
        } else if (localName.equalsIgnoreCase("StartDate")) {
            mFixedCharge.setStartDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        } else if (localName.equalsIgnoreCase("EndDate")) {
            mFixedCharge.setEndDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        } else if (localName.equalsIgnoreCase("PayOnDay")) {
            // A non-numeric day is only logged, and the charge keeps whatever pay-on day it had
            // before.
            try {
                mFixedCharge.setPayOnDay(Integer.parseInt(mCurrentValue));
            } catch (Throwable t) {
                Common.logException(t);
            }
        } else if (localName.equalsIgnoreCase("PaymentAmount")) {
            try {
                mFixedCharge.setAmount(Double.parseDouble(mCurrentValue));
            } catch (Throwable t) {
                Common.logException(t);
            }
        } else if (localName.equalsIgnoreCase("TotalPaymentAmount")) {
            try {
                mFixedCharge.setTotalPaymentAmount(Double.parseDouble(mCurrentValue));
            } catch (Throwable t) {
                Common.logException(t);
            }
        } else if (localName.equalsIgnoreCase("ConvenienceFeeAmount")) {
            // Unlike the amounts above, an unparseable fee is forced to 0.0 rather than keeping
            // its earlier value.
            try {
                mFixedCharge.setConvenienceFeeAmount(Double.parseDouble(mCurrentValue));
            } catch (Throwable t) {
                mFixedCharge.setConvenienceFeeAmount(0.0);
            }
        } else if (localName.equalsIgnoreCase("ConvenienceFeeDescription")) {
            mFixedCharge.setConvenienceFeeDescription(mCurrentValue);
        } else if (localName.equalsIgnoreCase("ServiceFee")) {
            // Html.fromHtml turns the markup into styled text and toString drops the styling, so
            // tags vanish and "&amp;" becomes "&".
            mFixedCharge.setServiceFee(Html.fromHtml(mCurrentValue).toString());
        } else if (localName.equalsIgnoreCase("ServiceFeeInfoText")) {
            mFixedCharge.setServiceFeeInfo(Html.fromHtml(mCurrentValue).toString());
        } else if (localName.equalsIgnoreCase("TermMessage")) {
            mFixedCharge.setTermMessage(Html.fromHtml(mCurrentValue).toString());
        } else if (localName.equalsIgnoreCase("Warning")) {
            try {
                String warning = URLDecoder.decode(mCurrentValue, "UTF-8");
                warning = Common.fromHtml(warning).toString();
                // Blank results are skipped: a warning of "  " trims to empty and is not added.
                // Translation uses mActivity, which is why the request method must set it before
                // parsing.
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

    public void getNewStyleAutoPayFixedInfo(Activity activity, AutoPayFixedCharge fixedCharge, AutoPay autoPay) throws Exception {
        mActivity = activity;
        mFixedCharge = fixedCharge;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "GetNewStyleAutoPayFixedInfo"));
        pairs.add(new NameValuePair("PaymentId", Long.toString(mFixedCharge.getId())));
        pairs.add(new NameValuePair("PaymentAccount", mFixedCharge.getSelectedAccountUnmasked()));
        // Dates are sent with the "M/d/yyyy" pattern, while dates in the reply are parsed with
        // "M/d/y".
        pairs.add(new NameValuePair("StartDate", Formatter.fromCalendarToString(mFixedCharge.getStartDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("EndDate", Formatter.fromCalendarToString(mFixedCharge.getEndDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("PayOnDay", Integer.toString(mFixedCharge.getPayOnDay())));
        // Locale.US fixes the decimal point, so 1234.5 is sent as "1234.50" even on a device whose
        // locale writes a comma.
        pairs.add(new NameValuePair("PaymentAmount", String.format(Locale.US, "%.2f", mFixedCharge.getAmount())));
        pairs.add(new NameValuePair("HasSelectedLeaseStart", mFixedCharge.hasSelectedLeaseStartDate() ? "true" : "false"));
        pairs.add(new NameValuePair("HasSelectedLeaseEnd", mFixedCharge.hasSelectedLeaseEndDate() ? "true" : "false"));
        pairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autoPay.isInternationalAddACHWorkflow() ? "true" : "false"));
        // The returned list replaces pairs and is the one that gets posted.
        pairs = WebServiceUtil.setUsernamePassword(mActivity, pairs);
        String result = httpPost(mActivity, pairs);
        // An empty reply skips parsing, so the charge, narrative and warnings stay untouched.
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which endElement matches on;
            // without it SAX may pass an empty local name.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public AutoPayFixedCharge getUpdatedFixedCharge() {
        return mFixedCharge;
    }

    public String getCustomNarrative() {
        return mCustomNarrative;
    }

    public ArrayList<String> getWarnings() {
        return mWarnings;
    }

}
