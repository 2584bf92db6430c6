/*
 * Node of a folder tree holding a name, a DirectoryType, a parent and children; adding a child
 * also sets that child's parent link, which DirectoryManager follows to build the child's path.
 */
package com.melnolin.directory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectoryNode
{
  /**
   * Null until the first child is added, so getChildren returns null for a leaf.
   */
  private List<DirectoryNode> children;
  private DirectoryNode parent;
  private DirectoryType type;
  private String name;

  public DirectoryType getType()
  {
    return this.type;
  }

  public void setType(DirectoryType paramDirectoryType)
  {
    this.type = paramDirectoryType;
  }

  public void setParent(DirectoryNode paramDirectoryNode)
  {
    this.parent = paramDirectoryNode;
  }

  public void setName(String paramString)
  {
    this.name = paramString;
  }

  public void addChildren(List<DirectoryNode> paramList)
  {
    // A null or empty list leaves the node unchanged.
    if ((paramList != null) && (paramList.size() != 0))
    {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
        addChild((DirectoryNode)localIterator.next());
    }
  }

  public String getName()
  {
    return this.name;
  }

  public void addChild(DirectoryNode paramDirectoryNode)
  {
    if (this.children == null)
      this.children = new ArrayList();
    paramDirectoryNode.setParent(this);
    this.children.add(paramDirectoryNode);
  }

  public DirectoryNode getParent()
  {
    return this.parent;
  }

  public List<DirectoryNode> getChildren()
  {
    return this.children;
  }
}
