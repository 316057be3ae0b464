package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Translator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every web service: posts the form to the server and reads the reply's envelope. The
 * subclasses parse their own elements after calling super.endElement.
 */
public class WebServiceUtil extends DefaultHandler {

    // Long enough for a slow reply; past it the tasks get a SocketTimeoutException.
    private static final int TIMEOUT_MS = 30000;

    /**
     * Trimmed text of the element being closed.
     */
    protected String mCurrentValue = "";
    private final StringBuilder mText = new StringBuilder();
    private String mErrorMessage = "";
    private Common.WebServiceErrorCode mErrorCode = Common.WebServiceErrorCode.NONE;
    // The context of the last request, used to translate the server's error message.
    private Context mContext;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mCurrentValue = mText.toString().trim();
        // A parent's closing tag sees only the text after its last child.
        mText.setLength(0);
        if (localName.equalsIgnoreCase("ErrorMessage")) {
            mErrorMessage = Translator.translateErrorMessage(mContext, mCurrentValue);
        } else if (localName.equalsIgnoreCase("ErrorCode") && mCurrentValue.equalsIgnoreCase("Timeout")) {
            mErrorCode = Common.WebServiceErrorCode.TIMEOUT_ERROR;
        }
    }

    /**
     * Posts the pairs form-encoded to the server named by R.string.web_service_url and returns the
     * reply's body. A refused certificate becomes RentCafeCertificateException, and any status
     * other than 200 a RentCafeResidentException carrying the body.
     */
    public String httpPost(Context context, List<NameValuePair> pairs) throws Exception {
        mContext = context;
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.web_service_url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // The server answered, so the session was used: see Common.checkUserInactivity.
            Common.restartInactivityTimer();
            String body = read(status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RentCafeResidentException(body);
            }
            return body;
        } catch (SSLException e) {
            throw new RentCafeCertificateException(e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        // An error status may come without a body.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Appends the session's credentials, and the chosen profile's id once there is one, to the
     * request and returns the same list.
     */
    public static List<NameValuePair> setUsernamePassword(Context context, List<NameValuePair> pairs) {
        pairs.add(new NameValuePair("Username", Common.getUsername()));
        pairs.add(new NameValuePair("Password", Common.getPassword()));
        ResidentProfile profile = Common.getResidentProfile(context);
        if (profile != null) {
            pairs.add(new NameValuePair("ProfileId", Long.toString(profile.getId())));
        }
        return pairs;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public Common.WebServiceErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(Common.WebServiceErrorCode errorCode) {
        mErrorCode = errorCode;
    }

}
