/*
 * An immutable value with one roommate's id, name, email and share percentage; the constructor
 * sets each field once and the getters return them unchanged.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * A roommate who pays a share of a PWIO autopay.
 */
public class Roommate {

    private final long mRoommateId;
    private final String mName;
    private final String mEmail;
    /**
     * Kept exactly as passed; nothing here checks its range.
     */
    private final double mPercentage;

    public Roommate(long roommateId, String name, String email, double percentage) {
        mRoommateId = roommateId;
        mName = name;
        mEmail = email;
        mPercentage = percentage;
    }

    public long getRoommateId() {
        return mRoommateId;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public double getPercentage() {
        return mPercentage;
    }

}
