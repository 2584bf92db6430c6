/*
 * Action flags use bits 30 and 29 so they can be OR-ed with a task id below them, and the RET
 * codes report a load's outcome.
 */
package com.melnolin.framework.datamodel;

public interface DataModelListener {

    public static final int ACTION_LOADMORE = 1 << 30;
    public static final int ACTION_DELETE = 1 << 29;

    public static final int RET_SUCCESS = 999901;
    public static final int RET_ERROR_NET = 444401;
    public static final int RET_NOT_LOGGEDIN = 444402;

    public abstract void onDataChanged(int action, int taskId, int ret);

}
