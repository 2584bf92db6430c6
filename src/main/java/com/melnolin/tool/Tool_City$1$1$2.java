package com.melnolin.tool;

/**
 * Reports an empty, unparsable or non-success response as failure on the main thread.
 */
class Tool_City$1$1$2 implements Runnable {
    final Tool_City$1$1 callback;

    Tool_City$1$1$2(Tool_City$1$1 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (null != callback.fetchThread.obtain) {
            callback.fetchThread.obtain.onCityListFailed();
        }
    }
}
