package com.sdk.async;

public class TypedValue {
  public final Priority priority;
  public final Object payload;
  
  public TypedValue(final Priority priority, final Object payload){
    super();
    // A null priority falls back to DEFAULT, so priority is never null.
    this.priority = priority == null ? Priority.DEFAULT : priority;
    this.payload = payload;
  }
}
