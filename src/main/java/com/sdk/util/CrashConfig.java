/*
 * Holds one process-wide integer setting in a static field.
 */
package com.sdk.util;

/**
 * Crash handling mode read by CrashHandler; 0 by default.
 */
public class CrashConfig {
  public static int mode;
}
