package com.pritatix.sdk.channel.pritatix.bean;

/**
 * The uplink SMS the server asks for (status 70023): send the content to the number.
 */
public class MtCodeBean {
    private String content;
    private String number;

    public String getContent() {
        return content;
    }

    public String getNumber() {
        return number;
    }
}
