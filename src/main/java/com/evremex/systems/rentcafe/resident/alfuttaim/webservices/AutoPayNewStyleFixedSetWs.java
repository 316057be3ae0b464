/*
 * Submits a fixed-amount autopay setup to the server and reads back the confirmation details.
 * saveNewStyleAutoPayFixed posts the charge's fields under the save request type and SAX-parses
 * the reply with this object as handler. endElement stores the narrative, the first payment date,
 * the card and email messages and the setup id, which the getters then expose. Only the setup id
 * is reset before each request, so the other fields keep values from an earlier reply on the same
 * instance when a new reply leaves them out.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayFixedCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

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

public class AutoPayNewStyleFixedSetWs extends WebServiceUtil {

    private String mCustomNarrative = "";
    private Calendar mFirstPaymentDate = null;
    private String mCreditCardPaymentMessage = "";
    private String mConfirmationEmailMessage = "";
    /**
     * Stays 0 when the reply has no setup id, or has one that doesn't parse as a long.
     */
    private long mAutopaySetupId = 0;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("CustomNarrative")) {
            try {
                // Decoded from URL encoding and then stripped of HTML; any failure yields an empty
                // narrative.
                mCustomNarrative = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCustomNarrative = Common.fromHtml(mCustomNarrative).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        } else if (localName.equalsIgnoreCase("FirstPaymentDate")) {
            // Parsed with "M/d/y", while the request side formats dates with "M/d/yyyy".
            mFirstPaymentDate = Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null);
        } else if (localName.equalsIgnoreCase("CreditCardPaymentMessage")) {
            try {
                mCreditCardPaymentMessage = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCreditCardPaymentMessage = Common.fromHtml(mCreditCardPaymentMessage).toString();
            } catch (UnsupportedEncodingException e) {
                Common.logException(e);
            }
        } else if (localName.equalsIgnoreCase("ConfirmationEmailMessage")) {
            // Stored as sent, with no URL or HTML decoding, unlike the narrative and the card
            // message.
            mConfirmationEmailMessage = mCurrentValue;
        } else if (localName.equalsIgnoreCase("RCRecurringSetupId")) {
            try {
                // For example, "4521" gives 4521, while "" or "abc" fall into the catch and give
                // 0.
                mAutopaySetupId = Long.parseLong(mCurrentValue);
            } catch (Exception e) {
                mAutopaySetupId = 0;
            }
        }
    }

    public void saveNewStyleAutoPayFixed(Activity activity, AutoPayFixedCharge fixedCharge, AutoPay autoPay) throws Exception {
        // Reset first so that a reply without a setup id reads as 0 rather than the id from an
        // earlier save.
        mAutopaySetupId = 0;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "SaveNewStyleAutoPayFixed"));
        pairs.add(new NameValuePair("PaymentId", Long.toString(fixedCharge.getId())));
        pairs.add(new NameValuePair("PaymentAccount", fixedCharge.getSelectedAccountUnmasked()));
        pairs.add(new NameValuePair("StartDate", Formatter.fromCalendarToString(fixedCharge.getStartDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("EndDate", Formatter.fromCalendarToString(fixedCharge.getEndDate(), "M/d/yyyy")));
        pairs.add(new NameValuePair("PayOnDay", Integer.toString(fixedCharge.getPayOnDay())));
        // Locale.US keeps a decimal point, so 99.999 is sent as "100.00".
        pairs.add(new NameValuePair("PaymentAmount", String.format(Locale.US, "%.2f", fixedCharge.getAmount())));
        pairs.add(new NameValuePair("HasSelectedLeaseStart", fixedCharge.hasSelectedLeaseStartDate() ? "true" : "false"));
        pairs.add(new NameValuePair("HasSelectedLeaseEnd", fixedCharge.hasSelectedLeaseEndDate() ? "true" : "false"));
        pairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autoPay.isInternationalAddACHWorkflow() ? "true" : "false"));
        pairs = WebServiceUtil.setUsernamePassword(activity, pairs);
        String result = httpPost(activity, pairs);
        // An empty reply is not parsed, and the stored values stay as they were.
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

    public String getCreditCardPaymentMessage() {
        return mCreditCardPaymentMessage;
    }

    public String getConfirmationEmailMessage() {
        return mConfirmationEmailMessage;
    }

    public long getAutopaySetupId() {
        return mAutopaySetupId;
    }
}
