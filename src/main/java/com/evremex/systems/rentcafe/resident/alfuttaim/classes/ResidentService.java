package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * A third-party service the property offers its residents, shown in the drawer.
 */
public class ResidentService {
    private String mCaption = "";
    private String mUrl = "";
    // 2 opens the service in the browser; any other value shows it in the app.
    private int mDisplayMethod;
    // 1 nests the service under the services group; any other value lists it at the top level.
    private int mMenuOption;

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

    public int getDisplayMethod() {
        return mDisplayMethod;
    }

    public void setDisplayMethod(int displayMethod) {
        mDisplayMethod = displayMethod;
    }

    public int getMenuOption() {
        return mMenuOption;
    }

    public void setMenuOption(int menuOption) {
        mMenuOption = menuOption;
    }
}
