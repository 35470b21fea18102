/*
 * Describes the final gift of an activity: its id, mark and sign, an unlock status, a map of image
 * strings, and two day counts. All values are strings or a string map held as set, and this class
 * enforces no link between the status and the day counts.
 */
package com.pritatix.sdk.plug.bean;

import java.util.Map;

/**
 * 终极礼包信息对象
 */
public class FinalGiftBean {
    /**
     * 终极礼包的ID
     */
    private String finalGiftId;
    /**
     * 终极礼包的标识
     */
    private String finalGiftMark;
    /**
     * 终极礼包的标识
     */
    private String finalGiftSign;
    /**
     * 当前终极礼包的解锁状态
     */
    private String finalGiftStatus;
    /**
     * 当前终极礼包的图标
     */
    private Map<String, String> finalGiftImg;
    /**
     * 需要的天数
     */
    private String requiredDays;
    /**
     * 连续充值的天数
     */
    private String continuousDays;

    public String getFinalGiftId() {
        return finalGiftId;
    }

    public void setFinalGiftId(String finalGiftId) {
        this.finalGiftId = finalGiftId;
    }

    public String getFinalGiftMark() {
        return finalGiftMark;
    }

    public void setFinalGiftMark(String finalGiftMark) {
        this.finalGiftMark = finalGiftMark;
    }

    public String getFinalGiftStatus() {
        return finalGiftStatus;
    }

    public void setFinalGiftStatus(String finalGiftStatus) {
        this.finalGiftStatus = finalGiftStatus;
    }

    public String getFinalGiftSign() {
        return finalGiftSign;
    }

    public void setFinalGiftSign(String finalGiftSign) {
        this.finalGiftSign = finalGiftSign;
    }

    /**
     * Returns the same map instance that was set, so edits to it change this bean; which key
     * selects which image is not decided here.
     */
    public Map<String, String> getFinalGiftImg() {
        return finalGiftImg;
    }

    public void setFinalGiftImg(Map<String, String> finalGiftImg) {
        this.finalGiftImg = finalGiftImg;
    }

    public String getRequiredDays() {
        return requiredDays;
    }

    public void setRequiredDays(String requiredDays) {
        this.requiredDays = requiredDays;
    }

    /**
     * Kept as text like requiredDays; showing progress such as 3 of 7 days means parsing both
     * strings outside this class.
     */
    public String getContinuousDays() {
        return continuousDays;
    }

    public void setContinuousDays(String continuousDays) {
        this.continuousDays = continuousDays;
    }
}
