package com.galrovio.foldable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
