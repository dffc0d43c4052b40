/*
 * One shared instance. seq is volatile, so a seq set on one thread is seen by the thread that
 * reports a failure.
 */
package com.sdk.util;

/**
 * Remembers the seq of the request last started and the last error.
 */
public class Tracker {
  public static final Tracker instance = new Tracker();
  public final Info info = new Info();
  public volatile String seq;

  public static Tracker getInstance(){
    return instance;
  }

  public static void logError(final String error){
    instance.info.error = error;
  }

  public static class Info {
    public volatile String error;
  }
}
