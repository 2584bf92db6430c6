/*
 * Player folder layout: a root in external storage named after the constructor argument, with
 * eight subfolders, one per DirectoryType other than APP_BASE, each tagged with its type so
 * DirectoryManager can find it.
 */
package com.melnolin.directory;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerDirectories extends BaseDirectory
{
  public PlayerDirectories(String paramString)
  {
    // The root name is an absolute path, which DirectoryManager uses unchanged for a node with no
    // parent.
    super(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + paramString);
  }

  private DirectoryNode addDirectory(ArrayList<DirectoryNode> paramArrayList, DirectoryType paramDirectoryType, String paramString)
  {
    DirectoryNode localDirectoryNode = new DirectoryNode();
    localDirectoryNode.setType(paramDirectoryType);
    localDirectoryNode.setName(paramString);
    // Only appends to the list; the base constructor then attaches these nodes to the root, which
    // sets their parent.
    paramArrayList.add(localDirectoryNode);
    return localDirectoryNode;
  }

  @Override
  protected List<DirectoryNode> createDirectories()
  {
    ArrayList localArrayList = new ArrayList();
    addDirectory(localArrayList, DirectoryType.LYRICS, "lyrics");
    addDirectory(localArrayList, DirectoryType.CACHE, "cache");
    addDirectory(localArrayList, DirectoryType.DOWNLOAD, "download");
    addDirectory(localArrayList, DirectoryType.LOG, "log");
    addDirectory(localArrayList, DirectoryType.PICTURE, "picture");
    addDirectory(localArrayList, DirectoryType.UPDATE, "update");
    addDirectory(localArrayList, DirectoryType.SKIN, "skins");
    addDirectory(localArrayList, DirectoryType.USER, "user");
    return localArrayList;
  }
}
