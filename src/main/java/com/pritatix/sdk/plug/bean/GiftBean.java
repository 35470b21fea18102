/*
 * Describes one gift for display and state: ids and marks, title, font and colour strings, images,
 * a countdown, a status, a purchase count, a nested GiftBtBean, a rule list of RuleBean combined
 * by ruleType and an award list of AwardBean. Two boolean flags, selected and fixed, sit beside
 * the string data and default to false, while every reference field defaults to null. Accessors
 * store and return values unchanged, and the list and bean getters hand back the held instance
 * rather than a copy.
 */
package com.pritatix.sdk.plug.bean;

import java.util.List;

/**
 * 单独的礼包信息对象
 */
public class GiftBean {
    /**
     * 礼包Id标识
     */
    private String giftId;
    /**
     * 礼包标识
     */
    private String giftMark;
    /**
     * 礼包标识
     */
    private String giftSign;
    /**
     * 礼包类型
     */
    private String giftType;

    /**
     * 礼包展示的主要图片
     */
    private String giftMainImg;
    /**
     * 规则组合方式
     */
    private String ruleType;
    /**
     * 礼包的规则列表
     */
    private List<RuleBean> ruleList;
    /**
     * 需要展示的文本内容
     */
    private String giftTitle;
    /**
     * 字体格式
     */
    private String giftFontType;
    /**
     * 字体颜色
     */
    private String giftFontColor;
    /**
     * 礼包解锁的状态
     */
    private String giftStatus;
    /**
     * 背景图
     */
    private String giftBgImg;
    /**
     * 倒计时
     */
    private String giftCdTime;

    /**
     * 虚拟的领取按钮。
     */
    private GiftBtBean giftBtBean;

    /**
     * 奖励列表
     */
    private List<AwardBean> awardList;
    /**
     * 是否是随机礼包
     */
    private String isRandomGift;

    /**
     * 总购买次数
     */
    private String giftTimes;
    /**
     * 是否选中
     */
    private boolean isSelect;

    /**
     * Primitive flag defaulting to false; ActivityBean keeps its fixed gift in a separate field,
     * and nothing here ties this flag to that placement.
     */
    private boolean isFixed;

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

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getGiftMainImg() {
        return giftMainImg;
    }

    public void setGiftMainImg(String giftMainImg) {
        this.giftMainImg = giftMainImg;
    }

    /**
     * ruleType is kept as free text; how it combines the entries of ruleList is not evaluated in
     * this class.
     */
    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public List<RuleBean> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<RuleBean> ruleList) {
        this.ruleList = ruleList;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public void setGiftTitle(String giftTitle) {
        this.giftTitle = giftTitle;
    }

    public String getGiftFontType() {
        return giftFontType;
    }

    public void setGiftFontType(String giftFontType) {
        this.giftFontType = giftFontType;
    }

    public String getGiftFontColor() {
        return giftFontColor;
    }

    public void setGiftFontColor(String giftFontColor) {
        this.giftFontColor = giftFontColor;
    }

    public String getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getGiftBgImg() {
        return giftBgImg;
    }

    public void setGiftBgImg(String giftBgImg) {
        this.giftBgImg = giftBgImg;
    }

    public String getGiftCdTime() {
        return giftCdTime;
    }

    public void setGiftCdTime(String giftCdTime) {
        this.giftCdTime = giftCdTime;
    }

    public GiftBtBean getGiftBtBean() {
        return giftBtBean;
    }

    public void setGiftBtBean(GiftBtBean giftBtBean) {
        this.giftBtBean = giftBtBean;
    }

    /**
     * Returns the held list; each AwardBean may also carry a View, so the list can hold view
     * references along with data.
     */
    public List<AwardBean> getAwardList() {
        return awardList;
    }

    public void setAwardList(List<AwardBean> awardList) {
        this.awardList = awardList;
    }

    /**
     * Despite the is prefix this is a String, not a boolean, so callers compare text rather than
     * test a flag.
     */
    public String getIsRandomGift() {
        return isRandomGift;
    }

    public void setIsRandomGift(String isRandomGift) {
        this.isRandomGift = isRandomGift;
    }

    /**
     * Purchase count kept as text; no counting or increment happens here.
     */
    public String getGiftTimes() {
        return giftTimes;
    }

    public void setGiftTimes(String giftTimes) {
        this.giftTimes = giftTimes;
    }

    public String getGiftSign() {
        return giftSign;
    }

    public void setGiftSign(String giftSign) {
        this.giftSign = giftSign;
    }

    /**
     * With JavaBeans naming these accessors expose the property as select, not isSelect, which
     * matters to any tool mapping by accessor names.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }
}
