/*
 * Holds a reduced activity record: id, name, sign, mode, the two time strings, a shrink image and
 * a gift list. Unlike ActivityBean its list holds GameGiftBean elements, so the two beans cannot
 * share a list, and it carries no banner, background, progress or nested final and fixed gift
 * fields.
 */
package com.pritatix.sdk.plug.bean;

import java.util.List;

/**
 * 游戏侧的活动简单对象
 */
public class GameActivityBean {

    /**
     * 活动Id
     */
    private String activityId;

    /**
     * Stored and returned as the same list reference with no copy, so callers that mutate it
     * change this bean.
     */
    private List<GameGiftBean> giftList;

    /**
     * 活动名
     */
    private String activityName;
    /**
     * 活动标识
     */
    private String activitySign;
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

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getShrinkImg() {
        return shrinkImg;
    }

    public void setShrinkImg(String shrinkImg) {
        this.shrinkImg = shrinkImg;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityMode() {
        return activityMode;
    }

    public void setActivityMode(String activityMode) {
        this.activityMode = activityMode;
    }

    /**
     * Same String form as ActivityBean's field of this name; no conversion happens between the two
     * classes here.
     */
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

    public String getActivitySign() {
        return activitySign;
    }

    public void setActivitySign(String activitySign) {
        this.activitySign = activitySign;
    }

    public List<GameGiftBean> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GameGiftBean> giftList) {
        this.giftList = giftList;
    }
}
