package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * A fixed autopay: the same amount on the same day of each month. The info request writes the
 * server's recalculation back into it.
 */
public class AutoPayFixedCharge extends AutoPaySchedule {

    // The payment id of a saved autopay, 0 for a new one.
    private long mId;
    // The account as the server words it for display.
    private String mSelectedAccountUnmaskedForDisplay = "";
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

    public String getSelectedAccountUnmaskedForDisplay() {
        return mSelectedAccountUnmaskedForDisplay;
    }

    public void setSelectedAccountUnmaskedForDisplay(String selectedAccountUnmaskedForDisplay) {
        mSelectedAccountUnmaskedForDisplay = selectedAccountUnmaskedForDisplay;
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
