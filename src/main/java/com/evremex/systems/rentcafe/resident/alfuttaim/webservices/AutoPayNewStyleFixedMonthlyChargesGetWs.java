/*
 * Fetches the monthly charges of a fixed autopay, together with a heading title.
 * newStyleAutoPayFixedMonthlyChargesGet clears earlier results, posts the request and SAX-parses
 * the reply with this object as handler. startElement opens a new charge at each
 * NewStyleAutoPayFixedMonthlyCharge tag, and endElement fills in its notes and amount, then keeps
 * it when that tag closes. getCharges returns the kept charges in sorted order.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayMonthlyCharge;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AutoPayNewStyleFixedMonthlyChargesGetWs extends WebServiceUtil {

    private final ArrayList<AutoPayMonthlyCharge> mCharges = new ArrayList<>();
    private AutoPayMonthlyCharge mCharge = null;
    private String mTitle = "";

    /**
     * Sorts in ascending order of the value getDate returns, so the earliest charge comes first.
     */
    private static class AutoPayMonthlyChargeComparator implements Comparator<AutoPayMonthlyCharge> {

        @Override
        public int compare(AutoPayMonthlyCharge o1, AutoPayMonthlyCharge o2) {
            return o1.getDate().compareTo(o2.getDate());
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("NewStyleAutoPayFixedMonthlyCharge")) {
            mCharge = new AutoPayMonthlyCharge();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("NewStyleAutoPayFixedMonthlyCharge")) {
            // Only positive amounts are kept. "12.50" is added, while "0", "-5" or an unparseable
            // amount (forced to 0.0 below) drops the charge.
            if (mCharge.getAmount() > 0.0) {
                mCharges.add(mCharge);
            }
            // Emptying the slot means each charge is added at most once.
            mCharge = null;
        } else if (localName.equalsIgnoreCase("Notes")) {
            mCharge.setNotes(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Amount")) {
            try {
                mCharge.setAmount(Double.parseDouble(mCurrentValue));
            } catch (Throwable t) {
                mCharge.setAmount(0.0);
            }
        } else if (localName.equalsIgnoreCase("Title")) {
            // The title is not tied to any charge; if it appears more than once, the last one
            // wins.
            mTitle = mCurrentValue;
        }
    }

    public void newStyleAutoPayFixedMonthlyChargesGet(Activity activity) throws Exception {
        mCharges.clear();
        mTitle = "";
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("requestType", "GetNewStyleAutoPayFixedMonthlyCharges"));
        pairs = WebServiceUtil.setUsernamePassword(activity, pairs);
        String result = httpPost(activity, pairs);
        if (result.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(result)), this);
        }
    }

    public ArrayList<AutoPayMonthlyCharge> getCharges() {
        // Sorts the stored list in place, so the returned list and any later calls see the sorted
        // order.
        Collections.sort(mCharges, new AutoPayMonthlyChargeComparator());
        return mCharges;
    }

    public String getTitle() {
        return mTitle;
    }

}
