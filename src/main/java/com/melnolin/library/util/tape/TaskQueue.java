/*
 * Wraps another ObjectQueue, passing adds, removes and size through unchanged. On peek it lets an
 * optional injector fill in a task's dependencies before the caller executes it. Listener events
 * are re-sent with this wrapper, not the inner queue, as their source.
 */
package com.melnolin.library.util.tape;

/**
 * A {@link Task} queue with the ability to inject members before allowing the
 * task to execute.
 */
public class TaskQueue<T extends Task> implements ObjectQueue<T> {
  private final ObjectQueue<T> delegate;

  private final TaskInjector<T> taskInjector;

  public TaskQueue(ObjectQueue<T> delegate) {
    this(delegate, null);
  }

  public TaskQueue(ObjectQueue<T> delegate, TaskInjector<T> taskInjector) {
    this.delegate = delegate;
    this.taskInjector = taskInjector;
  }

  public void add(T entry) {
    delegate.add(entry);
  }

  /**
   * Injection runs on every peek call, not once per task, and is skipped for an empty queue or
   * when no injector was given.
   */
  public T peek() {
    T task = delegate.peek();
    if (task != null && taskInjector != null) {
      taskInjector.injectMembers(task);
    }
    return task;
  }

  public void remove() {
    delegate.remove();
  }

  /**
   * Wraps the listener so callers receive TaskQueue.this rather than the delegate; passing null
   * clears the delegate's listener instead.
   */
  public void setListener(final Listener<T> listener) {
    if (listener != null) {
      this.delegate.setListener(new Listener<T>() {
        public void onAdd(ObjectQueue<T> queue, T entry) {
          listener.onAdd(TaskQueue.this, entry);
        }

        public void onRemove(ObjectQueue<T> queue) {
          listener.onRemove(TaskQueue.this);
        }
      });
    } else {
      delegate.setListener(null);
    }
  }

  public int size() {
    return delegate.size();
  }
}
