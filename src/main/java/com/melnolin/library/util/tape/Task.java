package com.melnolin.library.util.tape;

import java.io.Serializable;

/**
 * A persistent, queued task. Subclasses must define an 'execute' method with an
 * appropriate context parameter.
 */
public interface Task<T> extends Serializable {
  /** Executes the task. */
  void execute(T context);
}
