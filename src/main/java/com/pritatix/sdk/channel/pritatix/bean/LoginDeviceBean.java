/*
 * Plain data holder for one device that logged in to the account: id, name, location and login
 * time, all as strings.
 */
package com.pritatix.sdk.channel.pritatix.bean;

/**
 * A device that logged in to the account.
 */
public class LoginDeviceBean {
    private String deviceId;
    private String deviceName;
    private String location;
    /**
     * Kept as text as it arrives; nothing here parses it as a date.
     */
    private String loginTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
