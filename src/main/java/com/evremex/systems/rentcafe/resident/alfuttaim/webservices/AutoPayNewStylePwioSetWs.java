/*
 * Sends the resident's PWIO AutoPay settings, including any roommate split, and reads back the
 * server's confirmation values. saveNewStyleAutoPayPWIO flattens the AutoPayPwio and AutoPay
 * objects into name-value pairs, posts them and parses the XML reply with this object as the SAX
 * handler. endElement stores each recognised element in a field, which the getters return
 * afterwards. A field keeps its default when the reply is empty or lacks that element.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayPwio;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Roommate;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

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

/**
 * Setting information for PWIO AutoPay.
 */
public class AutoPayNewStylePwioSetWs extends WebServiceUtil
{
	/**
	 * Plain text after URL-decoding and HTML stripping; "" when either step fails.
	 */
	private String mCustomNarrative = "";
	private String mCreditCardPaymentMessage = "";
	private String mConfirmationEmailMessage = "";
	/**
	 * 0 when RCRecurringSetupId is absent or is not a valid long.
	 */
	private long mAutopaySetupId = 0;

	/**
	 * Gives a custom narrative.
	 * @return Custom narrative.
	 */
	public String getCustomNarrative()
	{
		return mCustomNarrative;
	}

	/**
	 * Gives a credit card message.
	 * @return A credit card message.
	 */
	public String getCreditCardPaymentMessage()
	{
		return mCreditCardPaymentMessage;
	}

	/**
	 * Retrieve the confirmation email Message text.
	 * @return Confirmation Email Message.
	 */
	public String getConfirmationEmailMessage()
	{
		return mConfirmationEmailMessage;
	}

	/**
	 * Gives the AutoPay setup id.
	 * @return AutoPay setup id.
	 */
	public long getAutopaySetupId()
	{
		return mAutopaySetupId;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("CustomNarrative"))
		{
			try
			{
				// The value is URL-decoded before fromHtml turns its markup into plain text; any
				// exception from either step resets the narrative to "".
				mCustomNarrative = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCustomNarrative = Common.fromHtml(mCustomNarrative).toString();
			}
			catch (Exception t)
			{
				mCustomNarrative = "";
			}
		}
		else if (localName.equalsIgnoreCase("CreditCardPaymentMessage"))
		{
			try
			{
				// Only UnsupportedEncodingException is caught here; it is logged and the message
				// keeps its previous value.
				mCreditCardPaymentMessage = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
			}
			catch (UnsupportedEncodingException e)
			{
				Common.logException(e);
			}
		}
		else if (localName.equalsIgnoreCase("ConfirmationEmailMessage"))
			mConfirmationEmailMessage = mCurrentValue;
		else if (localName.equalsIgnoreCase("RCRecurringSetupId"))
		{
			try
			{
				// For example "12345" gives 12345, while "", "abc" or a number beyond the long
				// range falls back to 0.
				mAutopaySetupId = Long.parseLong(mCurrentValue);
			}
			catch (Exception t)
			{
				mAutopaySetupId = 0;
			}
		}
	}

	/**
	 * Saves the PWIO AutoPay settings and parses the response.
	 * @param act
	 *            The Activity.
	 * @param pwio
	 *            The AutoPayPwio object.
	 * @param autoPay
	 *            The AutoPay object.
	 * @throws Exception
	 *             Exception.
	 */
	public void saveNewStyleAutoPayPWIO(Activity act, AutoPayPwio pwio, AutoPay autoPay) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new NameValuePair("requestType", "SaveNewStyleAutoPayPWIO"));
        nameValuePairs.add(new NameValuePair("PaymentAccount", pwio.getSelectedAccountUnmasked()));
		nameValuePairs.add(new NameValuePair("PayOnDay", Integer.toString(pwio.getPayOnDay())));
		// Locale.US fixes a dot as the decimal separator with two decimals, so 150.5 goes out as
		// "150.50" even on a device whose locale writes commas.
		nameValuePairs.add(new NameValuePair("MaxAmount", String.format(Locale.US, "%.2f", pwio.getMaxAmount())));
		nameValuePairs.add(new NameValuePair("Percentage", String.format(Locale.US, "%.2f", pwio.getPercentage())));
		// Dates are written as month/day/year without zero padding.
		nameValuePairs.add(new NameValuePair("StartDate", Formatter.fromCalendarToString(pwio.getStartDate(), "M/d/yyyy")));
		// With no end date set, the EndDate key is left out entirely rather than sent empty.
		if (pwio.getEndDate() != null)
			nameValuePairs.add(new NameValuePair("EndDate", Formatter.fromCalendarToString(pwio.getEndDate(), "M/d/yyyy")));
		nameValuePairs.add(new NameValuePair("HasSelectedLeaseStart", pwio.hasSelectedLeaseStartDate() ? "true" : "false"));
		nameValuePairs.add(new NameValuePair("HasSelectedLeaseEnd", pwio.hasSelectedLeaseEndDate() ? "true" : "false"));
		nameValuePairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autoPay.isInternationalAddACHWorkflow() ? "true" : "false"));

		// RoommateCount equals the number of indexed groups that follow; roommate i adds four keys
		// ending in _i, so the first sends RoommateId_0, RoommateName_0, RoommateEmail_0 and
		// RoommatePercentage_0.
		nameValuePairs.add(new NameValuePair("RoommateCount", Integer.toString(pwio.getRoommates().size())));
		for (int i = 0; i < pwio.getRoommates().size(); i++)
		{
			Roommate roommate = pwio.getRoommates().get(i);
			nameValuePairs.add(new NameValuePair(String.format(Locale.US, "RoommateId_%d", i), Long.toString(roommate.getRoommateId())));
			nameValuePairs.add(new NameValuePair(String.format(Locale.US, "RoommateName_%d", i), roommate.getName()));
			nameValuePairs.add(new NameValuePair(String.format(Locale.US, "RoommateEmail_%d", i), roommate.getEmail()));
			nameValuePairs.add(new NameValuePair(String.format(Locale.US, "RoommatePercentage_%d", i), String.format(Locale.US, "%.2f", roommate.getPercentage())));
		}

		// The pairs go through setUsernamePassword before the post, and the reply comes back as
		// one string.
		String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
		// An empty reply skips parsing, so every getter returns its default.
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
