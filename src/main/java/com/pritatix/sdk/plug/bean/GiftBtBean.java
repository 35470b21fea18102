/*
 * Describes a purchase button's look: an image, a font type and colour, and a map of text strings,
 * each held as set.
 */
package com.pritatix.sdk.plug.bean;

import java.util.Map;

/**
 * 虚拟出来的购买按钮
 */
public class GiftBtBean {
    /**
     * 按钮图标
     */
    private String giftBtImg;

    /**
     * 字体格式
     */
    private String giftBtFontType;
    /**
     * 字体颜色
     */
    private String giftBtFontColor;
    /**
     * 按钮标题上显示的文本信息
     */
    private Map<String, String> giftBtText;

    public String getGiftBtImg() {
        return giftBtImg;
    }

    public void setGiftBtImg(String giftBtImg) {
        this.giftBtImg = giftBtImg;
    }

    public String getGiftBtFontType() {
        return giftBtFontType;
    }

    public void setGiftBtFontType(String giftBtFontType) {
        this.giftBtFontType = giftBtFontType;
    }

    public String getGiftBtFontColor() {
        return giftBtFontColor;
    }

    public void setGiftBtFontColor(String giftBtFontColor) {
        this.giftBtFontColor = giftBtFontColor;
    }

    /**
     * Returns the same map that was set; choosing which entry to show is left to the caller, and a
     * null map stays null.
     */
    public Map<String, String> getGiftBtText() {
        return giftBtText;
    }

    public void setGiftBtText(Map<String, String> giftBtText) {
        this.giftBtText = giftBtText;
    }
}
