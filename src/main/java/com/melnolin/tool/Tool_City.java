/*
 * Fetches the city list and decodes one city's area data, both through JsonDataParser into DbTable
 * arrays. fetchCityList answers at once on the caller's thread when ConfigManager already holds
 * records. Otherwise a background thread downloads the city dictionary through a DefaultProvider
 * whose callback buffers the body, then parses it on completion. It then posts either the city
 * array or a failure to the main thread through MainThreadPoster. parseCityArea wraps one record's
 * cityarea value in a JSON object so the same parser can read it.
 */
package com.melnolin.tool;

import android.util.Log;

import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.DefaultProvider;
import com.melnolin.framework.net.DownloadCallback;
import com.melnolin.framework.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Tool_City {
    static final String TAG = Tool_City.class.getSimpleName();

    /**
     * With cached records the callback runs synchronously before this method returns; in the
     * download path every callback is posted to the main thread instead of running on the download
     * thread.
     */
    public static void fetchCityList(final OnCityListObtain obtain) {
        final DbTable[] cityList = ConfigManager.getInstance().getConfigRecords();
        if (null != cityList) {
            obtain.onCityListObtained(cityList);
        } else {
            new Thread() {
                @Override
                public void run() {
                    DefaultProvider provider = new DefaultProvider();
                    provider.setDownloadCallback(new DownloadCallback() {
                        // Created on the first non-empty chunk, so it stays null for an empty body
                        // and onProgress then posts a failure.
                        ByteArrayOutputStream chunks = null;
                        int prev = 0;
                        int toSkip = 0;
                        int total = 0;
                        int endOffset = -1;

                        @Override
                        public boolean shouldContinue(int start, int length) {
                            LogUtil.debug(Tool_City.TAG, "prepare " + start + ", " + length);
                            this.prev = start;
                            // toSkip is endOffset minus the start offset; with endOffset at -1 and
                            // a start of 0 or more it is negative, so no bytes are dropped and
                            // each chunk is appended from index 0.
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
                                // While toSkip is positive, a chunk that fits entirely inside it
                                // is discarded and subtracted; for example, toSkip 100 with a
                                // 40-byte array leaves 60.
                                if (this.toSkip > 0 && this.toSkip - bytes.length >= 0) {
                                    this.toSkip -= bytes.length;
                                } else {
                                    int offset;
                                    // A chunk that straddles the skip boundary is written from
                                    // index toSkip, and toSkip then resets to 0 so later chunks
                                    // are written whole.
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
                            // Stays null unless the body parses and the status check passes, which
                            // sends control to the failure branch.
                            DbTable[] cityList = null;
                            // No chunk arrives for an empty response
                            byte[] bytes = this.chunks != null ? this.chunks.toByteArray() : null;
                            if (null != bytes) {
                                JsonDataParser parser = new JsonDataParser(new String(bytes));
                                if (parser.parse()) {
                                    HashMap<String, Object> map = parser.getDataMap();
                                    Log.i(Tool_City.TAG, map.toString());
                                    DbTable[] ret = (DbTable[]) map.get("ret");
                                    // Only a non-empty ret array whose first record has pvalue
                                    // API0000 counts as success; any other status leaves cityList
                                    // null even when a city entry is present.
                                    if (null != ret && ret.length > 0 && "API0000".equals(ret[0].getValue("pvalue"))) {
                                        cityList = (DbTable[]) map.get("city");
                                    }
                                }
                            }
                            if (null != cityList) {
                                // A final copy is needed so the anonymous Runnable can capture the
                                // result.
                                final DbTable[] obtained = cityList;
                                MainThreadPoster.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != obtain) {
                                            obtain.onCityListObtained(obtained);
                                        }
                                    }
                                });
                            } else {
                                MainThreadPoster.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != obtain) {
                                            obtain.onCityListFailed();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // get runs the download with the callback above; a non-zero return posts
                    // onCityListFailed on the main thread.
                    if (provider.get(UrlBuilder.getCityDictUrl()) != 0) {
                        MainThreadPoster.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != obtain) {
                                    obtain.onCityListFailed();
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Receives the outcome of fetchCityList; in the download path both methods are invoked through
     * MainThreadPoster.
     */
    public interface OnCityListObtain {
        void onCityListObtained(final DbTable[] cityList);
        void onCityListFailed();
    }

    /**
     * Returns null when the wrapped text does not parse or when anything inside the try throws.
     */
    public static DbTable[] parseCityArea(final DbTable area) {
        StringBuilder builder = new StringBuilder();
        // The cityarea value is spliced in unquoted, so it must already be JSON text; for example,
        // [{"id":1}] becomes {"cityarea":[{"id":1}]}.
        builder.append("{");
        builder.append("\"").append("cityarea").append("\"").append(":");
        builder.append(area.getValue("cityarea"));
        builder.append("}");
        try {
            JsonDataParser parser = new JsonDataParser(builder.toString());
            if (parser.parse()) {
                HashMap<String,Object> map = parser.getDataMap();
                Log.i(TAG, map.toString());
                // The cast relies on the parser turning a JSON array under the key into a DbTable
                // array; any other type throws, and the catch turns that into null.
                DbTable[] areas = (DbTable[]) map.get("cityarea");
                return areas;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
