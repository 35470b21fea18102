/*
 * Plain holder of one player's user, role, zone, token and scene values, each a String set and
 * read unchecked through its own accessor pair.
 */
package com.pritatix.sdk.plug.bean;

/**
 * The player that getActivityData was called for.
 */
public class RefinedUserBean {
    private String userId;
    private String roleId;
    private String zoneId;
    private String token;
    private String scene;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is kept as given: nothing here validates, trims or copies it, so an empty or null
     * token passes through unchanged.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
