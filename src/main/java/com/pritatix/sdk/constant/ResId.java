/*
 * Holds resource names as strings, each equal to its own field name, for lookup by name through
 * ResUtil, as PhoneCodeLoginPresenter does with lt_data_format_msg.
 */
package com.pritatix.sdk.constant;

/**
 * Names of the SDK's shared resources, looked up with ResUtil.
 */
public class ResId {
    public static class string {
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_delete_msg = "lt_delete_msg";
        public static final String lt_delete_text = "lt_delete_text";
        public static final String lt_cancel_text = "lt_cancel_text";
    }
}
