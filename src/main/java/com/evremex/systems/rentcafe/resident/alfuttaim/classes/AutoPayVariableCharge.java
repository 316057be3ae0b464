package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * A variable autopay for one charge: a percentage of it, up to a maximum.
 */
public class AutoPayVariableCharge extends AutoPaySchedule {

    private long mChargeId;
    // The payment id of a saved autopay, 0 for a new one.
    private long mPaymentId;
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
