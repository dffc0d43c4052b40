/*
 * Walks the nodes of a TaskQueue that follow its head node, taking the queue's lock for each step
 * so concurrent removals don't break the walk. The upcoming node's value is read in advance, so
 * next returns that captured value even if the node was emptied since, and hasNext needs no lock.
 */
package com.sdk.async;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NodeIterator implements Iterator {
  public final TaskQueue list;
  public ValueHolder next;
  public Object nextValue;
  public ValueHolder lastReturned;
  
  public NodeIterator(final TaskQueue list){
    super();
    this.list = list;
    this.list.lock();
    try{
      this.next = list.head.next;
      if(this.next != null){
        this.nextValue = this.next.getValue();
      }
    }finally{
      this.list.unlock();
    }
  }
  
  @Override
  public boolean hasNext(){
    return this.next != null;
  }
  
  @Override
  public Object next(){
    this.list.lock();
    try{
      ValueHolder node = this.next;
      if(node == null){
        throw new NoSuchElementException();
      }else{
        Object last = this.nextValue;
        this.lastReturned = node;
        ValueHolder following;
        // Skip emptied nodes; a node linked to itself was removed, so continue from the head.
        while(true) {
          following = node.next;
          if(following == node) {
            following = this.list.head.next;
            break;
          }
          if(following == null || following.getValue() != null) {
            break;
          }
          node = following;
        }

        this.next = following;
        this.nextValue = following == null ? null : following.getValue();
        return last;
      }
    }finally{
      this.list.unlock();
    }
  }
  
  @Override
  public void remove(){
    if(this.lastReturned == null){
      throw new IllegalStateException();
    }else{
      this.list.lock();
      try{
        ValueHolder last = this.lastReturned;
        // Clearing lastReturned first makes a second remove without another next throw
        // IllegalStateException.
        this.lastReturned = null;
        ValueHolder nxt = this.list.head;
        // Searches from head while keeping the predecessor in tmp, which unlink needs; if the node
        // is no longer linked, the loop ends at null and nothing is removed.
        while(true){
          ValueHolder tmp = nxt;
          nxt = nxt.next;
          if(nxt == null){
            break;
          }
          if(nxt == last){
            this.list.unlink(nxt, tmp);
            break;
          }
        }
      }finally{
        this.list.unlock();
      }
    }
  }
}
