/*
 * Singleton that keeps one DownloadSession per song key and runs at most one download at a time.
 * addResource registers a session keyed by encodeSongKey. addSubscriber queues the session and may
 * pause a lower-position active session to make room. startNextDownload starts the
 * highest-position waiting session on its own thread, and each finished thread triggers the next.
 * When a session's last subscriber leaves, it reports idle and the manager drops and cancels it.
 */
package com.melnolin.sdl_session;

import com.melnolin.dl.SongResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DownloadSessionManager implements SessionIdleListener {
    private static DownloadSessionManager instance = null;
    /**
     * Registry of every known session; all access synchronizes on the list itself.
     */
    LinkedList<DownloadSession> sessions = new LinkedList<DownloadSession>();
    /**
     * Holds the running session, at most one because startNextDownload starts a session only when
     * this list is empty.
     */
    List<DownloadSession> activeSessions = new Vector<DownloadSession>();
    List<DownloadSession> waitingSessions = new Vector<DownloadSession>();

    /**
     * downloader for sessions
     */
    private class Downloader implements Runnable {
        /**
         * Runs one session's blocking download() and then frees the slot, so a paused or cancelled
         * session also hands over to the next.
         */
        final DownloadSession session;
        final DownloadSessionManager manager;

        public Downloader(DownloadSessionManager manager,DownloadSession session) {
            this.manager=manager;
            this.session = session;
        }

        @Override
        public void run() {
            session.download();
            manager.onDownloadFinished(Downloader.this);
        }
    }

    /**
     * Runs on the downloader thread; startNextDownload is synchronized, but this removal is not.
     */
    private void onDownloadFinished(Downloader downloader){
        activeSessions.remove(downloader.session);
        startNextDownload();
    }


    /**
     * find session by id
     * @param sessionId
     * @return DownloadSession
     */
    private DownloadSession findSession(int sessionId) {
        // Linear scan that returns the first session with a matching id, or null.
        synchronized (sessions) {
            Iterator<DownloadSession> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                DownloadSession session;
                session = iterator.next();
                if (session.getSessionId() == sessionId)
                    return session;
            }
        }
        return null;
    }
    /**
     * Constructor
     */
    private DownloadSessionManager() {

    }

    /**
     * Lazy creation is guarded by the class lock, so concurrent first calls get the same instance.
     */
    public synchronized static DownloadSessionManager getInstance() {
        if (instance == null) {
            instance = new DownloadSessionManager();
        }
        return instance;
    }

    /**
     * find the active session with the lowest position below the given one
     * @param position
     * @return DownloadSession
     */
    private DownloadSession findLowestPositionSession(int position) {
        // The given position acts as an upper bound that tightens, so the result is the active
        // session with the smallest position strictly below it. With active sessions at 4 and 2,
        // an argument of 5 gives 2, and an argument of 2 gives null.
        DownloadSession toReturn = null;
        if (activeSessions.size() != 0) {
            List<DownloadSession> toSearch = new ArrayList<DownloadSession>(
                    activeSessions);
            Iterator<DownloadSession> iterator = toSearch.iterator();
            while (iterator.hasNext()) {
                DownloadSession downloadSession = iterator.next();
                if (downloadSession.getPosition() < position) {
                    toReturn = downloadSession;
                    position = downloadSession.getPosition();
                }
            }
        }
        return toReturn;
    }

    /**
     * Always drops the session from the waiting list, but only a started session is removed from
     * the active list and cancelled.
     */
    private void cancelSession(DownloadSession session){
        this.waitingSessions.remove(session);
        if(session!=null && session.isStarted()){
            this.activeSessions.remove(session);
            session.cancel();
        }
    }

    private boolean hasActiveDownloads(){
        return this.activeSessions.size() >= 1;
    }

    /**
     * The paused session goes to the front of the waiting list. stop makes its download() return,
     * and its Downloader then runs onDownloadFinished.
     */
    private void pauseSession(DownloadSession session){
        this.activeSessions.remove(session);
        session.stop();
        this.waitingSessions.add(0, session);
    }

    private void activateSession(DownloadSession session) {
        this.waitingSessions.remove(session);
        this.activeSessions.add(session);
    }

    private void enqueueSession(DownloadSession session) {
        this.waitingSessions.add(session);
    }

    /**
     * Returns -1 for a null resource; a resource whose key is already registered reuses the
     * existing session and its first SongResource.
     */
    public synchronized int addResource(SongResource resource) {
        if (resource == null) {
            return -1;
        }
        int sessionId = DownloadUtils.encodeSongKey(resource.getSongId(),resource.getQuality().getValue(),resource.getFormat());
        DownloadSession session = findSession(sessionId);
        if (session == null) {
            session = new DownloadSession(resource);
            session.setSessionId(sessionId);
            registerSession(session);
        }
        return sessionId;
    }

    public synchronized void addSubscriber(int sessionId, SessionSubscriber subscriber) {
        DownloadSession session = findSession(sessionId);
        if (session != null) {
            // A running session just gains the subscriber; nothing is queued.
            if (session.isStarted()) {
                session.addSubscriber(subscriber);
                return;
            }
            //start download
            session.addSubscriber(subscriber);
            enqueueSession(session);
            // A busy slot is taken over only from an active session with a lower position. With a
            // new session at 8 and an active one at 3, the active one is paused. Otherwise the new
            // session waits in the queue.
            if (hasActiveDownloads()) {
                DownloadSession candidate = findLowestPositionSession(session
                        .getPosition());
                if (candidate != null)
                    pauseSession(candidate);
                else
                    return;
            }
            startNextDownload();
        }
    }

    /**
     * The flag is passed to DownloadSession as reelect; unknown ids are ignored.
     */
    public void removeSubscriber(int sessionId, SessionSubscriber subscriber,boolean need) {
        DownloadSession session = findSession(sessionId);
        if (session != null) {
            session.removeSubscriber(subscriber,need);
        }
    }

    public void registerSession(DownloadSession session) {
        session.setIdleListener(this);
        synchronized (sessions) {
            sessions.addLast(session);
        }
    }

    public synchronized void startNextDownload() {

        if (this.waitingSessions.size() != 0 && !hasActiveDownloads()) {
            DownloadSession session = null;
            try {
                // Picks the waiting session with the highest position through compareTo; if that
                // throws, it falls back to the first waiting session.
                session = Collections.max(waitingSessions);
            } catch (Exception e) {
                if (this.waitingSessions != null && this.waitingSessions.size() > 0)
                    session = this.waitingSessions.get(0);
            }
            if (session != null) {
                activateSession(session);
                Downloader downloader = new Downloader(this,session);
                // A new thread is created for each download.
                Thread downloaderThread = new Thread(downloader);
                downloaderThread.setName("downloader");
                downloaderThread.start();
            }
        }
    }

    @Override
    public void onSessionIdle(DownloadSession session) {

        session.setIdleListener(null);
        synchronized (sessions) {
            sessions.remove(session);
        }
        cancelSession(session);
    }
}
