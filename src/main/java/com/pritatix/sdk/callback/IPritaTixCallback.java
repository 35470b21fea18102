package com.pritatix.sdk.callback;

/**
 * Result of an SDK call made by the game: the action (Login, Pay, ...) and the result as JSON.
 */
public interface IPritaTixCallback {
    void onResult(String action, String result);
}
