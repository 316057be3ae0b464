package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.Calendar;

/**
 * A fixed autopay: the same amount on the same day of each month. The info request writes the
 * server's recalculation back into it.
 */
public class AutoPayFixedCharge {

    // The payment id of a saved autopay, 0 for a new one.
    private long mId;
    // The account number the requests send.
    private String mSelectedAccountUnmasked = "";
    // The account as the server words it for display.
    private String mSelectedAccountUnmaskedForDisplay = "";
    private Calendar mStartDate;
    // Null while the autopay runs until canceled.
    private Calendar mEndDate;
    private int mPayOnDay;
    // Set when the resident picked the lease's own dates; the server then uses those.
    private boolean mHasSelectedLeaseStartDate;
    private boolean mHasSelectedLeaseEndDate;
    private double mAmount;
    // The amount plus the convenience fee.
    private double mTotalPaymentAmount;
    private double mConvenienceFeeAmount;
    private String mConvenienceFeeDescription = "";
    private String mServiceFee = "";
    private String mServiceFeeInfo = "";
    private String mTermMessage = "";

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getSelectedAccountUnmasked() {
        return mSelectedAccountUnmasked;
    }

    public void setSelectedAccountUnmasked(String selectedAccountUnmasked) {
        mSelectedAccountUnmasked = selectedAccountUnmasked;
    }

    public String getSelectedAccountUnmaskedForDisplay() {
        return mSelectedAccountUnmaskedForDisplay;
    }

    public void setSelectedAccountUnmaskedForDisplay(String selectedAccountUnmaskedForDisplay) {
        mSelectedAccountUnmaskedForDisplay = selectedAccountUnmaskedForDisplay;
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

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public double getTotalPaymentAmount() {
        return mTotalPaymentAmount;
    }

    public void setTotalPaymentAmount(double totalPaymentAmount) {
        mTotalPaymentAmount = totalPaymentAmount;
    }

    public double getConvenienceFeeAmount() {
        return mConvenienceFeeAmount;
    }

    public void setConvenienceFeeAmount(double convenienceFeeAmount) {
        mConvenienceFeeAmount = convenienceFeeAmount;
    }

    public String getConvenienceFeeDescription() {
        return mConvenienceFeeDescription;
    }

    public void setConvenienceFeeDescription(String convenienceFeeDescription) {
        mConvenienceFeeDescription = convenienceFeeDescription;
    }

    public String getServiceFee() {
        return mServiceFee;
    }

    public void setServiceFee(String serviceFee) {
        mServiceFee = serviceFee;
    }

    public String getServiceFeeInfo() {
        return mServiceFeeInfo;
    }

    public void setServiceFeeInfo(String serviceFeeInfo) {
        mServiceFeeInfo = serviceFeeInfo;
    }

    public String getTermMessage() {
        return mTermMessage;
    }

    public void setTermMessage(String termMessage) {
        mTermMessage = termMessage;
    }

}
