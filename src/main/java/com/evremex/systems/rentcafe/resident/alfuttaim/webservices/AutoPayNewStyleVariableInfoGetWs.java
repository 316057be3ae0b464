/*
 * Asks the server for preview information on variable AutoPay charges: a narrative, service fee
 * texts, a term message and warnings. getNewStyleAutoPayVariableInfo stores the Activity, flattens
 * each charge into index-suffixed pairs, posts them and parses the XML reply with this object as
 * the SAX handler. endElement then fills the fields that the getters return. The Activity has to
 * be stored before parsing because each warning is translated with it.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;
import android.text.Html;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayVariableCharge;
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

/**
 * Getting information for AutoPay.
 */
public class AutoPayNewStyleVariableInfoGetWs extends WebServiceUtil
{
	/**
	 * Warnings in reply order, decoded, trimmed and translated, with blank ones skipped; it is
	 * never cleared, so a second request on one instance appends.
	 */
	private final ArrayList<String> mWarnings = new ArrayList<>();
	private String mCustomNarrative = "";
	private String mServiceFee = "";
	private String mServiceFeeInfoText = "";
	private String mTermMessage = "";
	/**
	 * Set at the start of each request and read only by endElement, which passes it to Translator.
	 */
	private Activity mActivity;

	/**
	 * Gives a custom narrative.
	 * @return Custom narrative.
	 */
	public String getCustomNarrative()
	{
		return mCustomNarrative;
	}

	/**
	 * Gives a service fee.
	 * @return Service fee.
	 */
	public String getServiceFee()
	{
		return mServiceFee;
	}

	/**
	 * Gives info text for a service fee.
	 * @return Info text for a service fee.
	 */
	public String getServiceFeeInfoText()
	{
		return mServiceFeeInfoText;
	}

	/**
	 * Gives a term message.
	 * @return Term message.
	 */
	public String getTermMessage()
	{
		return mTermMessage;
	}
	
	/**
	 * Gives a warnings array.
	 * @return Warnings array.
	 */
	public ArrayList<String> getWarnings()
	{
		return mWarnings;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("CustomNarrative"))
		{
			try
			{
				// URL-decode first, then turn HTML into plain text; any failure resets the
				// narrative to "".
				mCustomNarrative = URLDecoder.decode(mCurrentValue, "UTF-8");
                mCustomNarrative = Common.fromHtml(mCustomNarrative).toString();
			}
			catch (Exception t)
			{
				mCustomNarrative = "";
			}
		}
		else if (localName.equalsIgnoreCase("ServiceFee"))
			mServiceFee = Html.fromHtml(mCurrentValue).toString();
		else if (localName.equalsIgnoreCase("ServiceFeeInfoText"))
			mServiceFeeInfoText = Html.fromHtml(mCurrentValue).toString();
		else if (localName.equalsIgnoreCase("TermMessage"))
			mTermMessage = Html.fromHtml(mCurrentValue).toString();
		else if (localName.equalsIgnoreCase("Warning"))
		{
			try
			{
				// Warnings are URL-decoded before HTML stripping, while the fee and term texts
				// above are only HTML-stripped.
				String value = URLDecoder.decode(mCurrentValue, "UTF-8");
				value = Common.fromHtml(value).toString();
				if (value != null && value.length() > 0)
				{
					// Trimming before the second length check drops a warning made only of
					// whitespace, such as "  ", instead of adding a blank entry.
					value = value.trim();
					if (value.length() > 0)
						mWarnings.add(Translator.translateContent(mActivity, value));	
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// Only an unsupported-encoding failure is caught; it is logged and that warning is
				// skipped.
				Common.logException(e);
			}
		}
	}

	/**
	 * Requests variable AutoPay info for the given charges and parses the response.
	 * @param act
	 *            The Activity.
	 * @param charges
	 *            List of charges for payment.
	 * @param autopay
	 *            The AutoPay object.
	 * @throws Exception
	 *             Exception.
	 */
	public void getNewStyleAutoPayVariableInfo(Activity act, ArrayList<AutoPayVariableCharge> charges, AutoPay autopay) throws Exception
	{
		// Stored first so that endElement can hand it to Translator while the reply is parsed.
		mActivity = act;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new NameValuePair("requestType", "GetNewStyleAutoPayVariableInfo"));

        // ChargeCount equals the number of groups that follow; charge i appends i directly to each
        // key with no separator, so the first sends ChargeId0, PaymentId0 and so on.
        nameValuePairs.add(new NameValuePair("ChargeCount", Integer.toString(charges.size())));
		nameValuePairs.add(new NameValuePair("IsInternationalAddACHWorkflow", autopay.isInternationalAddACHWorkflow() ? "true" : "false"));

		for (int i = 0; i < charges.size(); i++)
		{
			AutoPayVariableCharge charge = charges.get(i);
			nameValuePairs.add(new NameValuePair("ChargeId" + i, Long.toString(charge.getChargeId())));
			nameValuePairs.add(new NameValuePair("PaymentId" + i, Long.toString(charge.getPaymentId())));
            nameValuePairs.add(new NameValuePair("PaymentAccount" + i, charge.getSelectedAccountUnmasked()));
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
