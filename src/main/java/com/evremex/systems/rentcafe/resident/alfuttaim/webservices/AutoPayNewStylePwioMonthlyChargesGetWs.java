/*
 * Fetches the resident's PWIO monthly charges by posting a request and streaming the XML reply
 * through this object's own SAX callbacks into a list. startElement opens a fresh charge at each
 * NewStyleAutoPayPWIOMonthlyCharge element, endElement fills it from the child elements and files
 * it when the container closes, and getCharges gives the result once
 * newStyleAutoPayPwioMonthlyChargesGet returns.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayMonthlyCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Getting information for PWIO AutoPay.
 */
public class AutoPayNewStylePwioMonthlyChargesGetWs extends WebServiceUtil
{
	/**
	 * Holds only charges with a non-zero amount; it is never cleared, so a second request on the
	 * same instance appends to it.
	 */
	private final ArrayList<AutoPayMonthlyCharge> mCharges = new ArrayList<>();
	/**
	 * The charge being built between the open and close of its container element; null outside
	 * one.
	 */
	private AutoPayMonthlyCharge mCharge = null;

	/**
	 * Get information about PWIO charges.
	 * @return Information about charges.
	 */
	public ArrayList<AutoPayMonthlyCharge> getCharges()
	{
		return mCharges;
	}

	/**
	 * Only the container element matters on open; child values are read in endElement, when their
	 * text is complete.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("NewStyleAutoPayPWIOMonthlyCharge"))
			mCharge = new AutoPayMonthlyCharge();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("NewStyleAutoPayPWIOMonthlyCharge"))
		{
			// A charge with amount 0 is dropped, including one whose Amount text failed to parse.
			if (mCharge.getAmount() != 0)
				mCharges.add(mCharge);

			mCharge = null;
		}
		else if (localName.equalsIgnoreCase("Date"))
			mCharge.setDate(mCurrentValue);
		else if (localName.equalsIgnoreCase("FortnightlyDate"))
		{
			// The month/day/year text with time and AM/PM becomes a short month name, day and
			// four-digit year; this and Date both call setDate, so whichever closes later in the
			// charge wins.
			Calendar cal = Formatter.fromStringToCalendar(mCurrentValue, "M/d/y h:m:s aa", TimeZone.getDefault());
			mCharge.setDate(Formatter.fromCalendarToString(cal, "MMM d, yyyy"));
		}
		else if (localName.equalsIgnoreCase("Notes"))
			mCharge.setNotes(mCurrentValue);
		else if (localName.equalsIgnoreCase("Amount"))
		{
			try
			{
				// Unparseable text such as "abc" falls to 0, which later keeps the charge out of
				// the list.
				mCharge.setAmount(Double.parseDouble(mCurrentValue));
			}
			catch (Throwable t)
			{
				mCharge.setAmount(0);
			}
		}
		else if (localName.equalsIgnoreCase("IsPosted"))
			mCharge.setIsPosted(Boolean.parseBoolean(mCurrentValue));
	}

	/**
	 * Requests the PWIO monthly charges and parses the response.
	 * @param act
	 *            The Activity.
	 * @throws Exception
	 *             Exception.
	 */
	public void newStyleAutoPayPwioMonthlyChargesGet(Activity act) throws Exception
	{
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("requestType", "GetNewStyleAutoPayPWIOMonthlyCharges"));

		String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
		// An empty reply skips parsing and leaves the list empty.
		if (xmlString.length() > 0)
		{
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			final SAXParser sp;
			spf.setNamespaceAware(true);
			sp = spf.newSAXParser();
			InputSource inSource = new InputSource( new StringReader(xmlString) );
			sp.parse(inSource, this);
		}
	}
}
