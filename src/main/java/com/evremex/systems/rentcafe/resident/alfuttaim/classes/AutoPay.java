package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

/**
 * The resident's autopay settings that every autopay request shares.
 */
public class AutoPay {

    // True while the resident is adding an international bank account.
    private boolean mIsInternationalAddACHWorkflow;

    public boolean isInternationalAddACHWorkflow() {
        return mIsInternationalAddACHWorkflow;
    }

    public void setInternationalAddACHWorkflow(boolean isInternationalAddACHWorkflow) {
        mIsInternationalAddACHWorkflow = isInternationalAddACHWorkflow;
    }

}
