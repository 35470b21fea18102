package com.pritatix.sdk.channel.pritatix.listener;

public interface IDeviceItemClick {
    /** The cancel-authorisation button of the row at the position. */
    void cancelItem(int position);
}
