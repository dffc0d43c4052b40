/*
 * Carries a task and the values posted for it from a worker thread to ResultHandler.
 */
package com.sdk.async;

public class TaskMessage {
  public final AsyncTask task;
  public final Object[] args;
  
  public TaskMessage(final AsyncTask task, final Object ... args){
    super();
    this.task = task;
    this.args = args;
  }
}
