package com.melnolin.sdl_session;

/**
 * callback for session idle
 */
public interface SessionIdleListener
{
    /**
     * Called when a session's last subscriber is removed, while that session's lock is held.
     */
    public abstract void onSessionIdle(DownloadSession session);
}
