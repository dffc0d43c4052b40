/*
 * Boxed so it can be handed to LogUtils.log as it is; it starts as FALSE.
 */
package com.sdk.config;

/**
 * SDK log switch, set by SDKManager.setDebugHead.
 */
public class Config {
  public static Boolean debug = Boolean.FALSE;
}
