package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Delete a payment.
 */
public class AutoPayNewStyleVariableDeleteWs extends WebServiceUtil
{
	/**
	 * Stays 0 unless setPaymentId is called, and that 0 is then sent as PaymentId.
	 */
	private long mPaymentId;

	/**
	 * Set a payment id.
	 * @param paymentId Payment Id.
	 */
	public void setPaymentId(long paymentId)
	{
		mPaymentId = paymentId;
	}

	/**
	 * Deletes the variable AutoPay payment and parses the response.
	 * @param act
	 *            The Activity.
	 * @throws Exception
	 *             Exception.
	 */
	public void deleteNewStyleAutoPayVariable(Activity act) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new NameValuePair("requestType", "DeleteNewStyleAutoPayVariable"));
		nameValuePairs.add(new NameValuePair("PaymentId", Long.toString(mPaymentId)));

		String xmlString = httpPost(act, setUsernamePassword(act, nameValuePairs));
		// The response goes through the inherited handlers only, since this class adds no element
		// handling of its own.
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
