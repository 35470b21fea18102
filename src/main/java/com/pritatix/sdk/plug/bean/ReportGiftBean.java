/*
 * Carries a gift report: id, mark, area, status, type, a probability text and a list of AwardBean
 * entries, all stored and returned unchanged.
 */
package com.pritatix.sdk.plug.bean;

import java.util.List;

/**
 * 礼包反馈结构简单对象
 */
public class ReportGiftBean {
    private String giftId;
    private String giftMark;
    /**
     * GiftBean has no matching field for this area value, so copying a GiftBean into this bean
     * cannot fill it.
     */
    private String giftArea;
    private String giftStatus;
    /**
     * 礼包类型
     */
    private String giftType;
    /**
     * 随机奖励的具体信息
     */
    private String probabilityGift;
    /**
     * Reuses AwardBean, so entries here may also hold a View reference; the list is held and
     * returned without copying.
     */
    private List<AwardBean> awardList;

    public String getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    /**
     * Random award details travel as one String rather than as structured award entries.
     */
    public String getProbabilityGift() {
        return probabilityGift;
    }

    public void setProbabilityGift(String probabilityGift) {
        this.probabilityGift = probabilityGift;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftMark() {
        return giftMark;
    }

    public void setGiftMark(String giftMark) {
        this.giftMark = giftMark;
    }

    public String getGiftArea() {
        return giftArea;
    }

    public void setGiftArea(String giftArea) {
        this.giftArea = giftArea;
    }

    public List<AwardBean> getAwardList() {
        return awardList;
    }

    public void setAwardList(List<AwardBean> awardList) {
        this.awardList = awardList;
    }
}
