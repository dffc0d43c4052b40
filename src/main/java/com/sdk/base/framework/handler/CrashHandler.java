/*
 * Uncaught-exception handler that prints the throwable to standard output and then hands it to the
 * handler stored by setUncaughtExceptionHandler, if one was set.
 */
package com.sdk.base.framework.handler;

import androidx.annotation.Keep;

import com.sdk.util.CrashConfig;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  public static Thread.UncaughtExceptionHandler defaultHandler;
  
  /**
   * Keep stops code shrinking from removing or renaming this setter.
   */
  @Keep
  public static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler){
    defaultHandler = handler;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e){
    System.out.println("----" + e);
    int mode = CrashConfig.mode;
    if(defaultHandler != null){
      defaultHandler.uncaughtException(thread, e);
    }
  }
}
