/*
 * Pairs a directory type with the folder created for it.
 */
package com.melnolin.directory;

import java.io.File;

class DirectoryEntry
{
  public DirectoryType type;
  public File file;

  public DirectoryEntry(DirectoryType paramDirectoryType, File paramFile)
  {
    this.type = paramDirectoryType;
    this.file = paramFile;
  }
}
