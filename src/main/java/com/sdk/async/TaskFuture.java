/*
 * Wraps a WorkerTask so the pool can run it. When the future completes, it marks its AsyncTask
 * done and makes sure a result is still posted.
 */
package com.sdk.async;

import java.util.concurrent.FutureTask;

public class TaskFuture extends FutureTask {
  public final AsyncTask task;

  public TaskFuture(final AsyncTask task, final WorkerTask worker){
    super(worker);
    this.task = task;
  }

  @Override
  protected void done(){
    this.task.done = true;
    // A task cancelled before its worker ran still delivers a result.
    if(!this.task.running.get()){
      this.task.postResult(null);
    }
  }
}
