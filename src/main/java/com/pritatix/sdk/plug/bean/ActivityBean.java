/*
 * Holds one activity as a mutable bean: timing strings, image addresses, a progress colour, a name
 * and sign, plus the gifts nested below it as one FinalGiftBean, one fixed GiftBean and a list of
 * GiftBeans. Every member is a plain field read and written through a getter and setter pair, with
 * no validation or conversion, so each value stays null until its setter runs. Callers fill it
 * through the setters and then walk it through the getters.
 */
package com.pritatix.sdk.plug.bean;

import java.util.List;

/**
 * 活动对象
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActivityBean {
    // Identifier of the activity; set and returned unchanged, with no format check.
    private String activityId;
    /**
     * 活动类型
     */
    private String activityMode;
    /**
     * 截至时间戳
     */
    private String activityLeftTime;
    /**
     * 活动截至时间
     */
    private String activityEndTime;
    /**
     * 大图右上角收缩图标地址
     */
    private String shrinkImg;
    /**
     * 大图背景图片
     */
    private String activityBgImg;
    /**
     * 大图banner大图
     */
    private String bannerImg;
    /**
     * 倒计时背景图片
     */
    private String countDownBgImg;
    /**
     * 进度条颜色
     */
    private String progressColor;
    /**
     * 最终礼包
     */
    private FinalGiftBean finalGiftBean;
    /**
     * 固定礼包
     */
    private GiftBean fixedGiftBean;
    /**
     * 普通礼包列表
     */
    private List<GiftBean> giftList;
    /**
     * 活动名
     */
    private String activityName;
    /**
     * 关闭按钮图片
     */
    private String closeImgUrl;
    /**
     * 活动标识
     */
    private String activitySign;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityMode() {
        return activityMode;
    }

    public void setActivityMode(String activityMode) {
        this.activityMode = activityMode;
    }

    public String getActivityBgImg() {
        return activityBgImg;
    }

    public void setActivityBgImg(String activityBgImg) {
        this.activityBgImg = activityBgImg;
    }

    // Returned exactly as stored; the time value stays a String, so any arithmetic on it needs
    // parsing by the caller.
    public String getActivityLeftTime() {
        return activityLeftTime;
    }

    public void setActivityLeftTime(String activityLeftTime) {
        this.activityLeftTime = activityLeftTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getShrinkImg() {
        return shrinkImg;
    }

    public void setShrinkImg(String shrinkImg) {
        this.shrinkImg = shrinkImg;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getCountDownBgImg() {
        return countDownBgImg;
    }

    public void setCountDownBgImg(String countDownBgImg) {
        this.countDownBgImg = countDownBgImg;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    // Returns the nested bean itself, so changes made through it show up in this activity too.
    public FinalGiftBean getFinalGiftBean() {
        return finalGiftBean;
    }

    public void setFinalGiftBean(FinalGiftBean finalGiftBean) {
        this.finalGiftBean = finalGiftBean;
    }

    // The fixed gift is held apart from giftList; nothing here sets GiftBean.isFixed or keeps the
    // two in step.
    public GiftBean getFixedGiftBean() {
        return fixedGiftBean;
    }

    public void setFixedGiftBean(GiftBean fixedGiftBean) {
        this.fixedGiftBean = fixedGiftBean;
    }

    // Returns the stored list reference, not a copy, so adding or removing gifts through it
    // changes this bean; it is null until setGiftList is called.
    public List<GiftBean> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GiftBean> giftList) {
        this.giftList = giftList;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCloseImgUrl() {
        return closeImgUrl;
    }

    public void setCloseImgUrl(String closeImgUrl) {
        this.closeImgUrl = closeImgUrl;
    }

    public String getActivitySign() {
        return activitySign;
    }

    public void setActivitySign(String activitySign) {
        this.activitySign = activitySign;
    }
}
