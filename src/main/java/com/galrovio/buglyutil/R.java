package com.galrovio.buglyutil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
