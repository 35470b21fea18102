package com.pritatix.sdk.callback;

/**
 * One result handed back to whoever asked for it.
 */
public interface Callable<T> {
    void call(T object);
}
