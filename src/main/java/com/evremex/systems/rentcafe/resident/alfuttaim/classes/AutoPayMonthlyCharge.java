package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * One line of the charges an autopay covers.
 */
public class AutoPayMonthlyCharge {

    // The date as the server words it. Fixed charges come without one, and "" keeps sorting them
    // by date from failing.
    private String mDate = "";
    private String mNotes = "";
    private double mAmount;
    private boolean mIsPosted;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public boolean isPosted() {
        return mIsPosted;
    }

    public void setIsPosted(boolean isPosted) {
        mIsPosted = isPosted;
    }

}
