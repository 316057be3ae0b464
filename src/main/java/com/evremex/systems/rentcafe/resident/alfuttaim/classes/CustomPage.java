package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.io.Serializable;

/**
 * A page of the property's own, listed under "more" in the drawer. It travels to
 * CustomPageFragment inside a Bundle, hence Serializable.
 */
public class CustomPage implements Serializable {
    /**
     * A CustomPage is content the portal hosts; a Link points at any address, which the drawer
     * opens in the browser unless it is on the portal's own domain.
     */
    public enum CustomPageType {
        CustomPage,
        Link
    }

    private long mHmy;
    private String mCaption = "";
    private String mUrl = "";
    private boolean mIsDeepLink;
    private CustomPageType mType = CustomPageType.CustomPage;

    public long getHmy() {
        return mHmy;
    }

    public void setHmy(long hmy) {
        mHmy = hmy;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isDeepLink() {
        return mIsDeepLink;
    }

    public void setIsDeepLink(boolean isDeepLink) {
        mIsDeepLink = isDeepLink;
    }

    public CustomPageType getType() {
        return mType;
    }

    public void setType(CustomPageType type) {
        mType = type;
    }
}
