package com.melnolin.library.util.tape;

import java.io.File;
import java.io.IOException;

/**
 * An exception encountered while reading or writing to disk.
 */
public class FileException extends RuntimeException {
  private static final long serialVersionUID = 9090198128264041107L;
  /**
   * The file the failed read or write concerned, kept beside the wrapped IOException.
   */
  private final File file;

  public FileException(String message, IOException cause, File file) {
    super(message, cause);
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
