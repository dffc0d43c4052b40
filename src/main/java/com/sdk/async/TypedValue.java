package com.sdk.async;

public class TypedValue {
  public final Priority category;
  public final Object payload;
  
  public TypedValue(final Priority category, final Object payload){
    super();
    // A null category falls back to DEFAULT, so category is never null.
    this.category = category == null ? Priority.DEFAULT : category;
    this.payload = payload;
  }
}
