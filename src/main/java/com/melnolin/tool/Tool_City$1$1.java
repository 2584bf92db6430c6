package com.melnolin.tool;

import android.util.Log;

import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.DownloadCallback;
import com.melnolin.framework.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Collects the city dictionary response in memory and turns it into either a city list or one
 * failure report.
 */
class Tool_City$1$1 implements DownloadCallback {
    ByteArrayOutputStream chunks;
    int prev;
    int toSkip;
    final Tool_City$1 fetchThread;
    int total;
    int endOffset;

    Tool_City$1$1(Tool_City$1 fetchThread) {
        this.fetchThread = fetchThread;
        this.chunks = null;
        this.prev = 0;
        this.toSkip = 0;
        this.total = 0;
        // -1 means no end offset is known, so the skip count below comes out negative and nothing
        // is skipped.
        this.endOffset = -1;
    }

    @Override
    public boolean shouldContinue(int start, int length) {
        LogUtil.debug(Tool_City.TAG, "prepare " + start + ", " + length);
        this.prev = start;
        // While endOffset stays -1, a non-negative start gives a negative value here, for example
        // start 0 gives -1, so no bytes are dropped.
        this.toSkip = this.endOffset - this.prev;
        this.total = length;
        return true;
    }

    @Override
    public boolean onChunk(byte[] bytes, int start, int length) {
        if (length > 0) {
            if (this.chunks == null) {
                this.chunks = new ByteArrayOutputStream();
            }
            // A whole chunk that still lies inside the skip region is dropped; a chunk crossing
            // its end is written from the toSkip position.
            if (this.toSkip > 0 && this.toSkip - bytes.length >= 0) {
                this.toSkip -= bytes.length;
            } else {
                int offset;
                if (this.toSkip <= 0 || this.toSkip - bytes.length >= 0) {
                    offset = 0;
                } else {
                    offset = this.toSkip;
                    this.toSkip = 0;
                }
                this.chunks.write(bytes, offset, length);
            }
        }
        return true;
    }

    @Override
    public void onProgress(int start, int end) {
        LogUtil.debug(Tool_City.TAG, "complete " + start + ", " + end);
        DbTable[] cityList = null;
        // No chunk arrives for an empty response
        byte[] bytes = this.chunks != null ? this.chunks.toByteArray() : null;
        if (null != bytes) {
            JsonDataParser parser = new JsonDataParser(new String(bytes));
            if (parser.parse()) {
                HashMap<String, Object> map = parser.getDataMap();
                Log.i(Tool_City.TAG, map.toString());
                // Only a ret record whose pvalue is API0000 counts as success; any other value
                // falls through to the failure report.
                if ("API0000".equals(((DbTable[]) map.get("ret"))[0].getValue("pvalue"))) {
                    cityList = (DbTable[]) map.get("city");
                }
            }
        }
        // Exactly one result is posted for each completed download, either the list or a failure.
        if (null != cityList) {
            MainThreadPoster.getInstance().post(new Tool_City$1$1$1(this, cityList));
        } else {
            MainThreadPoster.getInstance().post(new Tool_City$1$1$2(this));
        }
    }
}
