package com.pritatix.sdk.channel.pritatix.constant;

/**
 * Names of the channel's resources, looked up with ResUtil.
 */
public class ResId {
    public static class id {
        public static final String lt_tv_username = "lt_tv_username";
        public static final String lt_lv_user = "lt_lv_user";
    }
}
