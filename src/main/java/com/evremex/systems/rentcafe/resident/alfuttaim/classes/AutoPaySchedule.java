package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.Calendar;

/**
 * What every kind of autopay schedules: the account paid from, the dates and the day of the month.
 */
public class AutoPaySchedule {

    // The account number the requests send.
    private String mSelectedAccountUnmasked = "";
    private Calendar mStartDate;
    // Null while the autopay runs until canceled.
    private Calendar mEndDate;
    private int mPayOnDay;
    // Set when the resident picked the lease's own dates; the server then uses those.
    private boolean mHasSelectedLeaseStartDate;
    private boolean mHasSelectedLeaseEndDate;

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

}
