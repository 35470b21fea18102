/*
 * Holds one award entry as strings for its image, amount text, name and text colour, plus an
 * Android View reference kept next to that data; each field goes in and out unchanged through its
 * getter and setter.
 */
package com.pritatix.sdk.plug.bean;

import android.view.View;

/**
 * 礼包，奖励信息包含数量等
 */
@SuppressWarnings({"WeakerAccess", "unused"})

public class AwardBean {
    /**
     * 礼包奖励图片
     */
    private String awardImg;
    /**
     * 奖励数量文本
     */
    private String awardNum;
    /**
     * 奖励对应名称
     */
    private String awardName;
    // Colour kept as a String; no parsing happens here.
    private String awardTextColor;
    /**
     * 专用于adapter操作对象
     */
    private View viewForAdapter;

    // Returns whatever View was last set, or null; the bean never creates or clears it.
    public View getViewForAdapter() {
        return viewForAdapter;
    }

    public void setViewForAdapter(View viewForAdapter) {
        this.viewForAdapter = viewForAdapter;
    }

    public String getAwardImg() {
        return awardImg;
    }

    public void setAwardImg(String awardImg) {
        this.awardImg = awardImg;
    }

    public String getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(String awardNum) {
        this.awardNum = awardNum;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardTextColor() {
        return awardTextColor;
    }

    public void setAwardTextColor(String awardTextColor) {
        this.awardTextColor = awardTextColor;
    }
}
