/*
 * Keeps entries in an in-memory FIFO list that is lost with the process, and calls an optional
 * listener after each add or remove.
 */
package com.melnolin.library.util.tape;

import java.util.LinkedList;
import java.util.Queue;

/** A non-persistent task queue. */
public class InMemoryObjectQueue<T> implements ObjectQueue<T> {
  private final Queue<T> tasks = new LinkedList<T>();

  private Listener<T> listener;

  public void add(T entry) {
    tasks.add(entry);
    if (listener != null) {
      listener.onAdd(this, entry);
    }
  }

  public T peek() {
    return tasks.peek();
  }

  /**
   * On an empty queue LinkedList.remove throws NoSuchElementException, and the listener is not
   * called.
   */
  public void remove() {
    tasks.remove();
    if (listener != null) {
      listener.onRemove(this);
    }
  }

  /**
   * Replays onAdd for every entry already queued before storing the listener, so a late listener
   * still sees the whole backlog; null just clears it.
   */
  public void setListener(Listener<T> listener) {
    if (listener != null) {
      for (T task : tasks) {
        listener.onAdd(this, task);
      }
    }
    this.listener = listener;
  }

  public int size() {
    return tasks.size();
  }
}
