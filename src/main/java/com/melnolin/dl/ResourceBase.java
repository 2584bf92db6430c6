/*
 * Holds the fields shared by every downloadable resource: ids, source url, local path, name,
 * description, length, size and a validity flag. Subclasses read and write these protected fields
 * directly when serializing, so renaming or removing one also breaks SongResource.
 */
package com.melnolin.dl;

public class ResourceBase {
    protected int resourceId;
    protected int userId;
    protected String url;
    protected String path;
    protected String songName;
    protected String songDesc;
    /**
     * len and size start at 0 and stay 0 until a setter or a subclass assigns them.
     */
    protected int len=0;
    protected int size=0;
    /**
     * Defaults to false, so a new resource counts as not valid until setValid(true) is called.
     */
    protected boolean valid;//此资源是否有效
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongDesc(String songDesc) {
        this.songDesc = songDesc;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongDesc() {
        return songDesc;
    }

    public int getSize() {
        return size;
    }

    public int getLen() {
        return len;
    }

    public boolean isValid() {
        return valid;
    }
}
