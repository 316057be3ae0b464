package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * An announcement of the resident's property. The description is HTML and may hold links and
 * images.
 */
public class PropertyAnnouncement {

    private String mTitle = "";
    private String mDescription = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

}
