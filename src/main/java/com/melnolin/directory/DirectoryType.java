/*
 * Keys identifying each folder in the player's directory tree.
 */
package com.melnolin.directory;

public enum DirectoryType
{
  APP_BASE, PICTURE, CACHE, LOG, UPDATE, DOWNLOAD, LYRICS, SKIN, USER;

  private DirectoryType()
  {
  }
}
