/*
 * Callable base holding the args that AsyncWorker.call reads; the constructor's AsyncWorker
 * argument is ignored.
 */
package com.sdk.async;

import java.util.concurrent.Callable;

public abstract class WorkerTask implements Callable {
  public Object[] args;

  public WorkerTask() {
    super();
  }

  public WorkerTask(AsyncWorker worker) {
    this();
  }
}
