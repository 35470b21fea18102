/*
 * Pairs a rule key with its value, both as strings; ruleNum is not parsed, so numeric comparison
 * needs conversion by the caller.
 */
package com.pritatix.sdk.plug.bean;

/**
 * 支持的礼包的规则
 */
public class RuleBean {
    /**
     * 规则图标key
     */
    private String ruleKey;
    /**
     * 规则值
     */
    private String ruleNum;

    public String getRuleKey() {
        return ruleKey;
    }

    public void setRuleKey(String ruleKey) {
        this.ruleKey = ruleKey;
    }

    public String getRuleNum() {
        return ruleNum;
    }

    public void setRuleNum(String ruleNum) {
        this.ruleNum = ruleNum;
    }
}
