/*
 * Debug logging that writes only when the flag is TRUE, so a null flag counts as off, plus a test
 * for null or empty strings.
 */
package com.sdk.util;

import android.util.Log;

public class LogUtils {
  public static void log(final String tag, final String msg, final Boolean enabled){
    if(Boolean.TRUE.equals(enabled)){
      Log.d(tag, msg);
    }
  }

  public static boolean isEmpty(final String text){
    return text == null || text.length() == 0;
  }
}
