/*
 * Holds trial text, payment tips, a purchase link and a validity flag as a mutable bean. Each
 * private field is written by its setter and read back unchanged by its getter, and toString joins
 * the three strings.
 */
package com.taobao.motou.common.play;

/**
 * Payment details for the trial UI. Fields stay null or false until set.
 */
public class PayInfo {
    private String mTrial;
    private String mPayTips;
    private String mBuyLink;
    private boolean mIsValidate;

    public void setTrial(String trial) {
        this.mTrial = trial;
    }

    public String getTrial() {
        return this.mTrial;
    }

    public void setPayTips(String payTips) {
        this.mPayTips = payTips;
    }

    public String getPayTips() {
        return this.mPayTips;
    }

    public void setBuyLink(String buyLink) {
        this.mBuyLink = buyLink;
    }

    public String getBuyLink() {
        return this.mBuyLink;
    }

    public void setValidate(boolean isValidate) {
        this.mIsValidate = isValidate;
    }

    public boolean isValidate() {
        return this.mIsValidate;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A null field is appended as the text null. The validity flag is left out, so two
        // instances that differ only in isValidate print alike.
        builder.append("trial=").append(mTrial)
                .append(",payTips=").append(mPayTips)
                .append(",buyLink=").append(mBuyLink);
        return builder.toString();
    }
}
