package com.pritatix.sdk.plug.listener;

/**
 * Told when an activity dialog is closed by the player.
 */
public interface DismissListener {
    void onDismiss();
}
