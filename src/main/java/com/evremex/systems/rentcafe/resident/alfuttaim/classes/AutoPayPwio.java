package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.ArrayList;

/**
 * A Pay What I Owe autopay: the resident's share of the monthly charges, up to a maximum,
 * with roommates paying the rest.
 */
public class AutoPayPwio extends AutoPaySchedule {

    private double mMaxAmount;
    // The resident's share of the charges, in percent.
    private double mPercentage;
    private ArrayList<Roommate> mRoommates = new ArrayList<>();

    public double getMaxAmount() {
        return mMaxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        mMaxAmount = maxAmount;
    }

    public double getPercentage() {
        return mPercentage;
    }

    public void setPercentage(double percentage) {
        mPercentage = percentage;
    }

    public ArrayList<Roommate> getRoommates() {
        return mRoommates;
    }

    public void setRoommates(ArrayList<Roommate> roommates) {
        mRoommates = roommates;
    }

}
