/*
 * Carries the strings for a final purchase confirmation: a title and its font type, a voucher
 * image and count, and a gift price, each stored and returned as given.
 */
package com.pritatix.sdk.plug.bean;

/**
 * 最终购买确认框对象
 */
public class ConfirmBuyBean {
    /**
     * 确认购买框标题
     */
    private String tittleText;
    /**
     * 标题文本字体类型
     */
    private String titleTextFontType;

    /**
     * 礼券图标
     */
    private String voucherImg;

    /**
     * 礼券数量
     */
    private String voucherNum;

    /**
     * 礼包价格
     */
    private String giftPrice;

    /**
     * Under JavaBeans naming these accessors expose the property as tittleText, not titleText.
     */
    public String getTittleText() {
        return tittleText;
    }

    public void setTittleText(String tittleText) {
        this.tittleText = tittleText;
    }

    public String getTitleTextFontType() {
        return titleTextFontType;
    }

    public void setTitleTextFontType(String titleTextFontType) {
        this.titleTextFontType = titleTextFontType;
    }

    public String getVoucherImg() {
        return voucherImg;
    }

    public void setVoucherImg(String voucherImg) {
        this.voucherImg = voucherImg;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        this.voucherNum = voucherNum;
    }

    /**
     * Price stays text; any numeric use or currency formatting needs the caller to parse it.
     */
    public String getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(String giftPrice) {
        this.giftPrice = giftPrice;
    }
}
