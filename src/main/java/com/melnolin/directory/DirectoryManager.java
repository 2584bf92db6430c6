/*
 * Creates a DirectoryNode tree on disk and answers which folder belongs to each DirectoryType.
 * initialize walks the tree depth first from the root, recording each created folder in entries.
 * getDirectory and getPath look folders up there, so they return null for any type that initialize
 * has not yet reached.
 */
package com.melnolin.directory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectoryManager
{
  private BaseDirectory baseDirectory;
  private ArrayList<DirectoryEntry> entries;
  String tag = "DirectoryManager";

  public DirectoryManager(BaseDirectory paramBaseDirectory)
  {
    this.baseDirectory = paramBaseDirectory;
    this.entries = new ArrayList();
  }

  // Creates the node's folder under its parent's, records it, then its children; false on the first failure
  private boolean createDirectory(DirectoryNode paramDirectoryNode)
  {
    boolean bool = true;
    DirectoryNode localDirectoryNode1 = paramDirectoryNode.getParent();
    // A root's name is used as its whole path; a child's path is its parent's recorded folder plus
    // its own name, so root "<storage>/OMPlayer" with child "lyrics" gives
    // "<storage>/OMPlayer/lyrics". This lookup works because a parent is recorded before its
    // children are visited.
    String str1 = localDirectoryNode1 == null ? paramDirectoryNode.getName() : new StringBuilder(String.valueOf(getDirectory(localDirectoryNode1.getType()).getAbsolutePath())).append(File.separator).append(paramDirectoryNode.getName()).toString();
    File localFile = new File(str1);
    // An existing folder counts as success; mkdirs also creates any missing intermediate folders.
    if (!localFile.exists())
      bool = localFile.mkdirs();
    if (!bool)
    {
      bool = false;
    }
    else
    {
      // Entries already recorded stay when a later folder fails, and calling initialize again
      // appends a second entry for each type.
      this.entries.add(new DirectoryEntry(paramDirectoryNode.getType(), localFile));
      List localList = paramDirectoryNode.getChildren();
      if (localList != null)
      {
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          DirectoryNode localDirectoryNode2 = (DirectoryNode)localIterator.next();
          if (!createDirectory(localDirectoryNode2))
          {
            bool = false;
            break;
          }
        }
      }
    }
    return bool;
  }

  public File getDirectory(DirectoryType paramDirectoryType)
  {
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
    {
      DirectoryEntry localDirectoryEntry = (DirectoryEntry)localIterator.next();
      // The first match is returned, so with repeated entries the earliest recorded folder wins.
      if (localDirectoryEntry.type.equals(paramDirectoryType))
        return localDirectoryEntry.file;
    }
    return null;
  }

  public boolean initialize()
  {
    return createDirectory(this.baseDirectory.getRoot());
  }

  public String getPath(DirectoryType paramDirectoryType)
  {
    File localFile = getDirectory(paramDirectoryType);
    return localFile != null ? localFile.getAbsolutePath() : null;
  }
}
