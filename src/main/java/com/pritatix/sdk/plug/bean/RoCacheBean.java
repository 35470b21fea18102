package com.pritatix.sdk.plug.bean;

/**
 * An entry of RefinedOperation's activity cache; nothing is cached in it yet.
 */
public class RoCacheBean {
}
