/*
 * Holds settings for refined data updates as six strings: one URL and five tip texts, each with a
 * plain getter and setter and no checks.
 */
package com.pritatix.sdk.plug.bean;

/**
 * 精细化数据更新所设置的配置文件。
 */
public class RefinedConfig {

    /**
     * Stored as given; the URL is not parsed or validated here.
     */
    private String refinedUrl;
    /**
     * Tip text kept verbatim; this class does no formatting or substitution on it.
     */
    private String countDownTip;
    private String continuousChargeTip;
    private String canNotFinishTip;
    private String receiveGiftTip;
    /**
     * Null until set, like the other fields, so callers reading it first should expect null.
     */
    private String activityFinishedTip;

    public String getRefinedUrl() {
        return refinedUrl;
    }

    public void setRefinedUrl(String refinedUrl) {
        this.refinedUrl = refinedUrl;
    }

    public String getCountDownTip() {
        return countDownTip;
    }

    public void setCountDownTip(String countDownTip) {
        this.countDownTip = countDownTip;
    }

    public String getContinuousChargeTip() {
        return continuousChargeTip;
    }

    public void setContinuousChargeTip(String continuousChargeTip) {
        this.continuousChargeTip = continuousChargeTip;
    }

    public String getCanNotFinishTip() {
        return canNotFinishTip;
    }

    public void setCanNotFinishTip(String canNotFinishTip) {
        this.canNotFinishTip = canNotFinishTip;
    }

    public String getReceiveGiftTip() {
        return receiveGiftTip;
    }

    public void setReceiveGiftTip(String receiveGiftTip) {
        this.receiveGiftTip = receiveGiftTip;
    }

    public String getActivityFinishedTip() {
        return activityFinishedTip;
    }

    public void setActivityFinishedTip(String activityFinishedTip) {
        this.activityFinishedTip = activityFinishedTip;
    }
}
