/*
 * Carries a user's identity and session for the SDK's calls. username and sid are added to each
 * pay order, and username, sid and token become help-page query parameters.
 */
package com.pritatix.sdk.bean;

/**
 * A logged-in (or logging-in) user, as the login server describes it in its data field.
 */
public class UserBean {
    private String username;
    /**
     * transient keeps the password out of Java serialization of this object.
     */
    private transient String userpwd;
    /**
     * sid goes into pay orders and the help URL, and has only a getter in this class.
     */
    private String sid;
    /**
     * Sent as the help page's token parameter, or as an empty string when there is no user.
     */
    private String token;
    private String loginAccess;
    private String loginMode;
    private String loginReportAction;
    private String ddid;
    private String mmid;
    private String userDestroyStatus;
    private String bind;
    /**
     * accountCenter sends the whole user, including this field, to the game once a phone is bound.
     */
    private String phoneNum;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getSid() {
        return sid;
    }

    public String getToken() {
        return token;
    }

    public String getLoginAccess() {
        return loginAccess;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getLoginReportAction() {
        return loginReportAction;
    }

    public void setLoginReportAction(String loginReportAction) {
        this.loginReportAction = loginReportAction;
    }

    public String getDdid() {
        return ddid;
    }

    public String getMmid() {
        return mmid;
    }

    public String getUserDestroyStatus() {
        return userDestroyStatus;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
