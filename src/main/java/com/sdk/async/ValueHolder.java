package com.sdk.async;

/**
 * Node of the TaskQueue linked list; next points to the following node.
 */
public class ValueHolder {
  public TypedValue value;
  public boolean wrapped = false;
  public ValueHolder next;
  
  public ValueHolder(final Object value){
    super();
    this.setValue(value);
  }
  
  // A value that was passed in as a TypedValue is returned as is, otherwise only its payload.
  public Object getValue(){
    return this.value == null ? null : (this.wrapped ? this.value : this.value.payload);
  }
  
  public void setValue(final Object value){
    // Clearing the value leaves wrapped unchanged.
    if(value == null){
      this.value = null;
    }else{
      if(value instanceof TypedValue){
        this.value = (TypedValue)value;
        this.wrapped = true;
      }else{
        // A plain value gets DEFAULT priority and clears wrapped.
        this.value = new TypedValue(Priority.DEFAULT, value);
        this.wrapped = false;
      }
    }
  }
}
