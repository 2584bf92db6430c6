/*
 * Base for a folder tree: the constructor makes an APP_BASE root named by the given path and
 * attaches the subclass's nodes as its children.
 */
package com.melnolin.directory;

import java.util.List;

public abstract class BaseDirectory
{
  protected DirectoryNode root;

  public BaseDirectory(String paramString)
  {
    DirectoryNode localDirectoryNode = new DirectoryNode();
    localDirectoryNode.setName(paramString);
    localDirectoryNode.setType(DirectoryType.APP_BASE);
    this.root = localDirectoryNode;
    // Called from this constructor, so it runs before subclass field initializers.
    List localList = createDirectories();
    if ((localList != null) && (localList.size() > 0))
      localDirectoryNode.addChildren(localList);
  }

  protected abstract List<DirectoryNode> createDirectories();

  public DirectoryNode getRoot()
  {
    return this.root;
  }
}
