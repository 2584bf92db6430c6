package com.melnolin.library.util.tape;

/**
 * Thanks to orthogonal creation time and execution time concerns, {@link Task}s
 * often depend on References created after they are serialized.
 * {@link TaskQueue}s allow these dependencies to be injected into the task
 * after it's deserialized, but before it's executed, by registering with a
 * {@link TaskInjector}.
 */
public interface TaskInjector<T extends Task> {
  /**
   * TaskQueue calls this on each non-null task that peek returns, before the caller executes it.
   */
  void injectMembers(T task);
}
