/*
 * One global switch, true unless a caller sets it to false.
 */
package com.sdk.config;

public class SdkFlags {
  public static boolean enabled = true;
}
