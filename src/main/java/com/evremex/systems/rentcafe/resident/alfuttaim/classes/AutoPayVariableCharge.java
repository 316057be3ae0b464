package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.Calendar;

/**
 * A variable autopay for one charge: a percentage of it, up to a maximum.
 */
public class AutoPayVariableCharge {

    private long mChargeId;
    // The payment id of a saved autopay, 0 for a new one.
    private long mPaymentId;
    // The account number the requests send.
    private String mSelectedAccountUnmasked = "";
    private Calendar mStartDate;
    // Null while the autopay runs until canceled.
    private Calendar mEndDate;
    private int mPayOnDay;
    // Set when the resident picked the lease's own dates; the server then uses those.
    private boolean mHasSelectedLeaseStartDate;
    private boolean mHasSelectedLeaseEndDate;
    private int mPercentage;
    private double mMaxAmount;

    public long getChargeId() {
        return mChargeId;
    }

    public void setChargeId(long chargeId) {
        mChargeId = chargeId;
    }

    public long getPaymentId() {
        return mPaymentId;
    }

    public void setPaymentId(long paymentId) {
        mPaymentId = paymentId;
    }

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

    public int getPercentage() {
        return mPercentage;
    }

    public void setPercentage(int percentage) {
        mPercentage = percentage;
    }

    public double getMaxAmount() {
        return mMaxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        mMaxAmount = maxAmount;
    }

}
