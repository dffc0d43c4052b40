/*
 * Gives each thread the pool creates a numbered name, starting at 1, so threads show up as
 * PriorityAsyncTask #1, #2 and so on.
 */
package com.sdk.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolThreadFactory implements ThreadFactory {
  public final AtomicInteger count = new AtomicInteger(1);

  @Override
  public Thread newThread(final Runnable runnable){
    return new Thread(runnable, "PriorityAsyncTask #" + this.count.getAndIncrement());
  }
}
