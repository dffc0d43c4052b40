/*
 * Forwards every runnable to a ThreadPoolExecutor that keeps initialSize core threads, may grow to
 * 256, lets extra idle threads end after one second, and queues work in a TaskQueue with threads
 * from PoolThreadFactory.
 */
package com.sdk.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolExecutor implements Executor {
  public static final ThreadFactory threadFactory;
  public final BlockingQueue queue;
  public final ThreadPoolExecutor pool;
  
  public PoolExecutor(final int initialSize){
    super();
    this.queue = new TaskQueue();
    this.pool = new ThreadPoolExecutor(initialSize, 256, 1, TimeUnit.SECONDS, this.queue, PoolExecutor.threadFactory);
  }
  
  @Override
  public void execute(final Runnable runnable){
    this.pool.execute(runnable);
  }
  
  static  {
    threadFactory = new PoolThreadFactory();
  }
}
