package com.pritatix.sdk.plug.listener;

/**
 * A click on the gift at this adapter position.
 */
public interface ItemClick {
    void clickItem(int position);
}
