/*
 * Queues each task's doInBackground on one shared single-thread executor, so a slow task delays
 * every later one.
 */
package com.melnolin.library.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the calling thread. All tasks share one thread, so they run one after
 * another in the order they were started.
 */
public abstract class OMAsyncTask<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    protected abstract Result doInBackground(Params... params);

    /**
     * SafeVarargs is allowed here only because the method is final.
     */
    @SafeVarargs
    public final OMAsyncTask<Params, Progress, Result> execute(final Params... params) {
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        // Returns at once, before the work runs, so calls can be chained.
        return this;
    }
}
