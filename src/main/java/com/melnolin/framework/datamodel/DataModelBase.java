/*
 * Base for a paged data model. requestLoad uses the loading flag to turn away overlapping loads
 * and hands the work to the subclass's loadData, whose fetch reports back through onResult.
 * onResult checks the outcome, passes the raw results to onPreProcess and the parsed tables to
 * onDataLoaded, moves offset by the page length, and notifies every listener on the main thread.
 * Listeners receive the action flag split from the task id, since the flags in DataModelListener
 * share one int with it.
 */
package com.melnolin.framework.datamodel;

import static com.melnolin.framework.datamodel.DataModelListener.*;

import android.os.Looper;

import com.melnolin.framework.core.BGTask.BGTaskInterface;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.ResultCallback;
import com.melnolin.framework.database.DbTable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DataModelBase implements BGTaskInterface, ResultCallback {

    /**
     * Set by requestLoad and cleared on each return from onResult, so a request made while one is
     * running is dropped.
     */
    private boolean loading = false;
    protected int pageSize = 10;
    protected int offset = 0;
    private boolean endReached = false;
    protected String dataKey = null;
    protected String subKey = null;
    // ArrayList is not thread-safe, but CopyOnWriteArrayList is.
    protected ArrayList<DataModelListener> listeners = null;

    public DataModelBase(String key, DataModelListener newListener) {
        listeners = new ArrayList<DataModelListener>();
        setDataKey(key);
        addListener(newListener);
    }

    public DataModelBase(String key, String subkey, DataModelListener newListener) {
        listeners = new ArrayList<DataModelListener>();
        setDataKey(key);
        setSubKey(subkey);
        addListener(newListener);
    }

    private boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * action is a task id OR-ed with at most one flag bit. Example: ACTION_LOADMORE | 3 reaches
     * listeners as action ACTION_LOADMORE with task id 3, and with no flag set the action is 0 and
     * the id passes through whole. If both bits are set, the delete check wins and the load-more
     * bit stays in the id.
     */
    final void notifyListeners(int action, int ret) {
        // split the action flag from the rest of the value
        int realAction = 0;
        if ((action & ACTION_LOADMORE) == ACTION_LOADMORE) {
            realAction = ACTION_LOADMORE;
        }
        if ((action & ACTION_DELETE) == ACTION_DELETE) {
            realAction = ACTION_DELETE;
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDataChanged(realAction, (action - realAction), ret);
            }
        }
    }

    /**
     * Listeners are always notified on the main thread, directly when already there and otherwise
     * posted through MainThreadPoster.
     */
    private final void dispatchOnMain(final int taskId, final int ret) {
        if (isMainThread()) {
            notifyListeners(taskId, ret);
        } else {
            MainThreadPoster.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    notifyListeners(taskId, ret);
                }
            });
        }

    }

    /**
     * Drops every listener and restarts paging, while loading, dataKey and subKey keep their
     * values; addListener recreates the list afterwards.
     */
    public void reset() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        pageSize = 10;
        offset = 0;
        endReached = false;
    }

    public abstract void loadData(int taskId, int sortType);

    public void addListener(DataModelListener newListener) {
        if (listeners == null) {
            listeners = new ArrayList<DataModelListener>();
        }
        if (newListener != null && !listeners.contains(newListener)) {
            listeners.add(newListener);
        }
    }

    /**
     * DataModels always will return a HashMap<?,?> of DbTable
     */
    public abstract void onDataLoaded(HashMap<?, ?> results);

    /**
     * Only the ACTION_LOADMORE and ACTION_DELETE task ids can reach loadData; any other id is
     * answered at once with RET_ERROR_NET and loading is released.
     */
    public final void requestLoad(int taskId, int sortType) {
        if (!loading) {
            loading = true;

            if (taskId == ACTION_LOADMORE) {
                if (hasMore()) {
                    dispatchOnMain(taskId | sortType, RET_SUCCESS);
                    loading = false;
                } else {
                    loadData(taskId, sortType);
                }
            } else if (taskId == ACTION_DELETE) {
                loadData(taskId, sortType);
            } else {
                dispatchOnMain(taskId | sortType, RET_ERROR_NET);
                loading = false;
            }
        }
    }

    public void removeListener(DataModelListener newListener) {
        if (newListener != null && listeners != null) {
            listeners.remove(newListener);
        }
    }

    public void onPreProcess(HashMap<String, Object> results) {

    }

    public void setEndReached(boolean isEnd) {
        endReached = isEnd;
    }

    @Override
    public void onResult(HashMap<String, Object> results) {
        String result = (String) results.get("result");

        // A result of "0" means the fetch failed, and the data is not looked at.
        if (result.equals("0")) {
            dispatchOnMain((Integer) results.get("taskid"), RET_ERROR_NET);
        } else {
            onPreProcess(results);

            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) results.get("data");
            // Null data still reports success, with offset unchanged.
            if (data != null) {
                if (data.containsKey("ret")) {
                    // This is the status table: pvalue API0008 reports not logged in, and any
                    // value other than API0000 reports an error. Both return early and clear
                    // loading themselves, while a missing or empty ret table counts as success.
                    DbTable[] ret = (DbTable[]) data.get("ret");
                    if (ret != null && ret.length > 0) {
                        Object state = ret[0].getValue("pvalue");
                        if ("API0008".equals(state)) {
                            dispatchOnMain((Integer) results.get("taskid"), RET_NOT_LOGGEDIN);
                            loading = false;
                            return;
                        } else if (!"API0000".equals(state)) {
                            dispatchOnMain((Integer) results.get("taskid"), RET_ERROR_NET);
                            loading = false;
                            return;
                        }
                    }
                }
                if (data.containsKey(dataKey)) {
                    DbTable[] tmp = (DbTable[]) data.get(dataKey);

                    // Example: with pageSize 10, a page of 4 rows sets endReached and moves offset
                    // from 0 to 4, and onDataLoaded still sees the old offset.
                    if (tmp.length < pageSize) {
                        endReached = true;
                    }

                    onDataLoaded(data);

                    offset += tmp.length;
                } else {
                    // A reply without the data key ends paging.
                    endReached = true;
                }
            }
            dispatchOnMain((Integer) results.get("taskid"), RET_SUCCESS);
        }
        loading = false;
    }

    public void setOffset(int newOffset) {
        offset = newOffset;
    }

    public void setPageSize(int newSize) {
        pageSize = newSize;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return (offset > 0);
    }

    public void setDataKey(String key) {
        dataKey = key;
    }

    public boolean isEndReached() {
        return endReached;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public String getSubKey() {
        return subKey;
    }
}
