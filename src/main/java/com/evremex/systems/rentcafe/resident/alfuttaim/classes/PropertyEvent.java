package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.Calendar;

/**
 * An event at the resident's property, as the widget shows it.
 */
public class PropertyEvent {

    private String mDescription = "";
    private Calendar mEventDate;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Calendar getEventDate() {
        return mEventDate;
    }

    public void setEventDate(Calendar eventDate) {
        mEventDate = eventDate;
    }

}
