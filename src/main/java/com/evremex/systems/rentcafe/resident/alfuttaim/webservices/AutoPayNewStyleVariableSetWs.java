/*
 * Saves variable AutoPay charges and reads back the server's confirmation: a narrative, the first
 * payment date, a card message, an email message and a setup id. saveNewStyleAutoPayVariable
 * builds the same per-charge pairs as the variable info request under a save request type, posts
 * them and parses the XML reply with this object as the SAX handler. endElement stores each
 * recognised element in a field, which the getters return afterwards. A field keeps its default
 * when the reply is empty or lacks that element.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayVariableCharge;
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

/**
 * Setting information for AutoPay.
 */
public class AutoPayNewStyleVariableSetWs extends WebServiceUtil
{
	/**
	 * Plain text after URL-decoding and HTML stripping; "" when either step fails.
	 */
	private String mCustomNarrative = "";
	/**
	 * Stays null unless the reply has FirstPaymentDate, whose text is parsed with the pattern
	 * M/d/y and a null time zone passed to Formatter.
	 */
	private Calendar mFirstPaymentDate = null;
	private String mCreditCardPaymentMessage = "";
	private String mConfirmationEmailMessage = "";
	/**
	 * 0 when RCRecurringSetupId is absent or not a valid long.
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
	 * Gives the first payment date.
	 * @return First payment date.
	 */
	public Calendar getFirstPaymentDate()
	{
		return mFirstPaymentDate;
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
		else if (localName.equalsIgnoreCase("FirstPaymentDate"))
			mFirstPaymentDate = Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null);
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
				// For example "987" gives 987, while empty or non-numeric text gives 0.
				mAutopaySetupId = Long.parseLong(mCurrentValue);
			}
			catch (Exception t)
			{
				mAutopaySetupId = 0;
			}
		}
	}

	/**
	 * Saves the variable AutoPay charges and parses the response.
	 * @param act
	 *            The Activity.
	 * @param charges
	 *            List of charges for payment.
	 * @param autopay
	 *            The AutoPay object.
	 * @throws Exception
	 *             Exception.
	 */
	public void saveNewStyleAutoPayVariable(Activity act, ArrayList<AutoPayVariableCharge> charges, AutoPay autopay) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new NameValuePair("requestType", "SaveNewStyleAutoPayVariable"));
		// ChargeCount equals the number of groups that follow; charge i appends i directly to each
		// key, giving ChargeId0, ChargeId1 and so on.
		nameValuePairs.add(new NameValuePair("ChargeCount", Integer.toString(charges.size())));
		nameValuePairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autopay.isInternationalAddACHWorkflow() ? "true" : "false"));

		for (int i = 0; i < charges.size(); i++)
		{
			AutoPayVariableCharge charge = charges.get(i);
			nameValuePairs.add(new NameValuePair("ChargeId" + i, Long.toString(charge.getChargeId())));
			nameValuePairs.add(new NameValuePair("PaymentId" + i, Long.toString(charge.getPaymentId())));
			nameValuePairs.add(new NameValuePair("PaymentAccount" + i, charge.getSelectedAccountUnmasked()));
			// Both dates are written as month/day/year, and an end date is sent for every charge.
			nameValuePairs.add(new NameValuePair("StartDate" + i, Formatter.fromCalendarToString(charge.getStartDate(), "M/d/yyyy")));
			nameValuePairs.add(new NameValuePair("EndDate" + i, Formatter.fromCalendarToString(charge.getEndDate(), "M/d/yyyy")));
			nameValuePairs.add(new NameValuePair("PayOnDay" + i, Integer.toString(charge.getPayOnDay())));
			// Percentage goes out as a whole number, while MaxAmount gets two decimals under
			// Locale.US, so 75.0 becomes "75.00".
			nameValuePairs.add(new NameValuePair("Percentage" + i, Integer.toString(charge.getPercentage())));
			nameValuePairs.add(new NameValuePair("MaxAmount" + i, String.format(Locale.US, "%.2f", charge.getMaxAmount())));
			// Every charge is flagged as edited, whatever its actual state.
			nameValuePairs.add(new NameValuePair("WasEdited" + i, "true"));
			nameValuePairs.add(new NameValuePair("HasSelectedLeaseStart" + i, charge.hasSelectedLeaseStartDate() ? "true" : "false"));
			nameValuePairs.add(new NameValuePair("HasSelectedLeaseEnd" + i, charge.hasSelectedLeaseEndDate() ? "true" : "false"));
		}

		String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
		// An empty reply skips parsing, so the first payment date stays null and the other fields
		// keep their defaults.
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
