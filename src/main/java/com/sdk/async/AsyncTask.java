/*
 * Base for background tasks: each instance builds its own AsyncWorker and a TaskFuture around it,
 * while the main-thread ResultHandler and the PoolExecutor are static and shared. The worker
 * reports back through postProgress and postResult, which wrap the values in a TaskMessage and
 * post it to the handler as what 2 or what 1.
 */
package com.sdk.async;

import com.sdk.config.Config;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask {
  public static final ResultHandler handler = new ResultHandler();
  public static final Executor executor = new PoolExecutor(5);
  public final AtomicBoolean cancelled;
  public final AtomicBoolean running;
  public volatile boolean done;
  public Boolean debug;
  public final WorkerTask worker;
  public final FutureTask future;
  
  public AsyncTask(){
    super();
    this.cancelled = new AtomicBoolean();
    this.running = new AtomicBoolean();
    this.done = false;
    this.debug = Config.debug;
    this.worker = new AsyncWorker(this);
    this.future = new TaskFuture(this, this.worker);
  }
  
  public final Object postResult(final Object result){
    AsyncTask.handler.obtainMessage(1, new TaskMessage(this, result)).sendToTarget();
    return result;
  }
  
  public final void postProgress(final Object ... progress){
    // Progress is dropped once cancelled is set, but postResult always posts.
    if(!this.cancelled.get()){
      AsyncTask.handler.obtainMessage(2, new TaskMessage(this, progress)).sendToTarget();
    }
  }
}
