package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A Pay What I Owe autopay: the resident's share of the monthly charges, up to a maximum,
 * with roommates paying the rest.
 */
public class AutoPayPwio {

    // The account number the requests send.
    private String mSelectedAccountUnmasked = "";
    private Calendar mStartDate;
    // Null while the autopay runs until canceled.
    private Calendar mEndDate;
    private int mPayOnDay;
    // Set when the resident picked the lease's own dates; the server then uses those.
    private boolean mHasSelectedLeaseStartDate;
    private boolean mHasSelectedLeaseEndDate;
    private double mMaxAmount;
    // The resident's share of the charges, in percent.
    private double mPercentage;
    private ArrayList<Roommate> mRoommates = new ArrayList<>();

    public String getSelectedAccountUnmasked() {
        return mSelectedAccountUnmasked;
    }

    public void setSelectedAccountUnmasked(String selectedAccountUnmasked) {
        mSelectedAccountUnmasked = selectedAccountUnmasked;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Calendar startDate) {
        mStartDate = startDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Calendar endDate) {
        mEndDate = endDate;
    }

    public int getPayOnDay() {
        return mPayOnDay;
    }

    public void setPayOnDay(int payOnDay) {
        mPayOnDay = payOnDay;
    }

    public boolean hasSelectedLeaseStartDate() {
        return mHasSelectedLeaseStartDate;
    }

    public void setHasSelectedLeaseStartDate(boolean hasSelectedLeaseStartDate) {
        mHasSelectedLeaseStartDate = hasSelectedLeaseStartDate;
    }

    public boolean hasSelectedLeaseEndDate() {
        return mHasSelectedLeaseEndDate;
    }

    public void setHasSelectedLeaseEndDate(boolean hasSelectedLeaseEndDate) {
        mHasSelectedLeaseEndDate = hasSelectedLeaseEndDate;
    }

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
