package com.melnolin.library.util.tape;

/**
 * Queue of enqueued objects, potentially backed by disk.
 */
public interface ObjectQueue<T> {
  /** Listens for events fired by entries being added and removed. */
  public interface Listener<T> {
    /** Called after {@code entry} is added to {@code queue}. */
    void onAdd(ObjectQueue<T> queue, T entry);

    /** Called after an entry is removed from {@code queue}. */
    void onRemove(ObjectQueue<T> queue);
  }

  /** Enqueues {@code entry}. */
  void add(T entry);

  /** Returns the head of the queue, or {@code null} if this queue is empty. */
  T peek();

  /** Removes the head of the queue. */
  void remove();

  /**
   * Registers {@code listener} to be notified of queue changes. This will be
   * invoked for any entries already in the queue.
   */
  void setListener(Listener<T> listener);

  /** Returns the number of entries in the queue. */
  int size();
}
