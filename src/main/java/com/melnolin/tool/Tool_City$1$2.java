package com.melnolin.tool;

/**
 * Reports failure when the request itself returns non-zero, before any response is parsed.
 */
class Tool_City$1$2 implements Runnable {
    final Tool_City$1 fetchThread;

    Tool_City$1$2(Tool_City$1 fetchThread) {
        this.fetchThread = fetchThread;
    }

    @Override
    public void run() {
        if (null != fetchThread.obtain) {
            fetchThread.obtain.onCityListFailed();
        }
    }
}
