package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

/**
 * One form field of a request: httpPost sends each pair as name=value.
 */
public class NameValuePair {

    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

}
