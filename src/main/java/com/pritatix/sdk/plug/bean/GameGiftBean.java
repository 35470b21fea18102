/*
 * Holds one gift's values, all as text except the rule list; the class has setters but no getters.
 */
package com.pritatix.sdk.plug.bean;

import java.util.List;

/**
 * A gift as the game receives it (serialized to JSON by RefinedHelper).
 */
public class GameGiftBean {
    private String giftId;
    private String giftMark;
    private String giftSign;
    private String giftType;
    private String giftTimes;
    private String giftStatus;
    private String ruleType;
    private List<RuleBean> ruleList;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftMark(String giftMark) {
        this.giftMark = giftMark;
    }

    public void setGiftSign(String giftSign) {
        this.giftSign = giftSign;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public void setGiftTimes(String giftTimes) {
        this.giftTimes = giftTimes;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show up in
     * this bean.
     */
    public void setRuleList(List<RuleBean> ruleList) {
        this.ruleList = ruleList;
    }
}
