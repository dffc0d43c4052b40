/*
 * Holds pool tasks in one linked list guarded by mainLock. offer inserts a task by priority, take
 * and the poll methods remove from the front, and notEmpty wakes takers that are blocked. head
 * never holds a value, and count always equals the number of nodes after it; every read or change
 * of either happens under the lock.
 */
package com.sdk.async;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded blocking queue of the pool: a list of ValueHolder nodes behind the empty node head,
 * ordered by Priority and first in, first out within one priority.
 */
public class TaskQueue extends AbstractQueue implements BlockingQueue {
  public ValueHolder head = new ValueHolder(null);
  public int count;
  public final ReentrantLock mainLock = new ReentrantLock();
  public final Condition notEmpty = this.mainLock.newCondition();

  public void lock(){
    this.mainLock.lock();
  }

  public void unlock(){
    this.mainLock.unlock();
  }

  // Called under the lock with the node and the node before it.
  public void unlink(final ValueHolder node, final ValueHolder pred){
    node.setValue(null);
    pred.next = node.next;
    this.count--;
  }

  // Called under the lock with count > 0. The old head links to itself, which NodeIterator reads
  // as removed.
  private Object dequeue(){
    ValueHolder h = this.head;
    ValueHolder first = h.next;
    h.next = h;
    this.head = first;
    Object value = first.getValue();
    // The first node becomes the new empty head, so its value is cleared to keep head free of
    // values.
    first.setValue(null);
    this.count--;
    return value;
  }

  @Override
  public boolean offer(final Object value){
    if(value == null){
      throw new NullPointerException();
    }
    ValueHolder node = new ValueHolder(value);
    this.lock();
    try{
      ValueHolder pred = this.head;
      // Walks past every node whose priority is equal or higher, so the new node lands after them.
      // Example: with HIGH and LOW queued, a DEFAULT stops before LOW, giving HIGH, DEFAULT, LOW.
      // A second DEFAULT then goes after the first one.
      while(pred.next != null && pred.next.value.priority.compareTo(node.value.priority) <= 0){
        pred = pred.next;
      }
      node.next = pred.next;
      pred.next = node;
      this.count++;
      // One element can satisfy only one waiter, so signal is used rather than signalAll.
      this.notEmpty.signal();
      return true;
    }finally{
      this.unlock();
    }
  }

  @Override
  public boolean offer(final Object value, final long timeout, final TimeUnit unit){
    // The queue is never full, so the timeout is never waited on.
    return this.offer(value);
  }

  @Override
  public void put(final Object value){
    this.offer(value);
  }

  @Override
  public Object take() throws InterruptedException{
    this.mainLock.lockInterruptibly();
    try{
      // This is a loop rather than an if because await can return with no element, or another
      // taker may get the element first.
      while(this.count == 0){
        this.notEmpty.await();
      }
      return this.dequeue();
    }finally{
      this.unlock();
    }
  }

  @Override
  public Object poll(final long timeout, final TimeUnit unit) throws InterruptedException{
    long nanos = unit.toNanos(timeout);
    this.mainLock.lockInterruptibly();
    try{
      while(this.count == 0){
        if(nanos <= 0){
          return null;
        }
        // awaitNanos returns the time left. For example, a 100 ms wait woken after 30 ms with
        // nothing to take waits again for about 70 ms, and returns null once the time left reaches
        // 0.
        nanos = this.notEmpty.awaitNanos(nanos);
      }
      return this.dequeue();
    }finally{
      this.unlock();
    }
  }

  @Override
  public Object poll(){
    this.lock();
    try{
      return this.count == 0 ? null : this.dequeue();
    }finally{
      this.unlock();
    }
  }

  @Override
  public Object peek(){
    this.lock();
    try{
      return this.count == 0 ? null : this.head.next.getValue();
    }finally{
      this.unlock();
    }
  }

  @Override
  public int size(){
    this.lock();
    try{
      return this.count;
    }finally{
      this.unlock();
    }
  }

  @Override
  public int remainingCapacity(){
    return Integer.MAX_VALUE;
  }

  @Override
  public int drainTo(final Collection target){
    return this.drainTo(target, Integer.MAX_VALUE);
  }

  @Override
  public int drainTo(final Collection target, final int max){
    this.lock();
    try{
      int n = 0;
      while(n < max && this.count > 0){
        target.add(this.dequeue());
        n++;
      }
      return n;
    }finally{
      this.unlock();
    }
  }

  @Override
  public Iterator iterator(){
    return new NodeIterator(this);
  }
}
