/*
 * Downloads one SongResource into its cache file through a DefaultProvider and reports each stage
 * to the registered SessionSubscribers. download() runs on the calling thread. If the resource is
 * not already complete, it retries provider.get, resuming at resource.getLen() each time. The
 * provider calls back into CacheContentHandler, which opens or preallocates the file, appends
 * chunks and records the final length. The subscriber set is guarded by lock: the highest-priority
 * subscriber is made active, and position tracks the highest subscriber position, which
 * DownloadSessionManager uses to order sessions. Late subscribers get earlier events replayed by
 * syncSubscriber, and the idle listener hears when the last subscriber leaves.
 */
package com.melnolin.sdl_session;

import android.text.TextUtils;

import com.melnolin.dl.SongResource;
import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.net.BaseProvider;
import com.melnolin.framework.net.DefaultProvider;
import com.melnolin.framework.net.DownloadCallback;
import com.melnolin.framework.tool.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DownloadSession implements Comparable {
	static final String TAG = DownloadSession.class.getSimpleName();
	/**
	 * Highest getPosition() among current subscribers, 0 when there are none; compareTo orders
	 * sessions by this value.
	 */
	private int position = 0;

	/**
	 * Guards the subscribers collection and the preparing/prepared flags; notifyProgress and
	 * notifyCompleted only copy the set under it and call subscribers outside it.
	 */
	private final Object lock = new Object();
	/**
	 * Stays -1 until setSessionId; DownloadSessionManager sets it to the encodeSongKey value it
	 * looks sessions up by.
	 */
	int sessionId = -1;
	SongResource resource;
	private SessionState state;
	private final DefaultProvider provider;
	
	/**
	 * Created lazily as a Vector by the first addSubscriber, so notify methods test it with
	 * DownloadUtils.isEmpty, which treats null as empty.
	 */
	private Collection<SessionSubscriber> subscribers; 
	private SessionSubscriber activeSubscriber;
	private SessionIdleListener idleListener;
	/**
	 * Keeps onPreparing from being broadcast again on a later download(); cancel clears it along
	 * with prepared.
	 */
	boolean preparing = false;
	boolean prepared = false;
	private boolean started = false;
	/**
	 * Set by cancel or stop while a download runs; download() checks it after provider.get returns
	 * and clears it before returning.
	 */
	private boolean cancelled = false;

	/**
	 * state of a download session
	 */
	public enum SessionState {
		/**
		 * Declaration order matters: cancel and stop use compareTo against initialized, and any
		 * later state means the provider may hold an open connection.
		 */
		initialized,download_preparing,download_prepared,completed
	}
	
	/**
	 * Installed only before the third attempt in download(), so provider errors reach subscribers
	 * as progress events only on the last try.
	 */
	class CacheErrorHandler implements BaseProvider.OnErrorListener {
		@Override
		public void onError(BaseProvider provider, int what, int extra) {
			// Passes the provider's what code to subscribers as retCode, with the same progress
			// value used for the cache file failures below.
			notifyProgress(10000, what);
		}
	}

	
	/**
	 * writes downloaded data into the cache file
	 *
	 */
	class CacheContentHandler implements DownloadCallback
	{
		File cacheFile;

		/**
		 * Non-null only between a successful shouldContinue and onProgress; while it is null,
		 * onChunk accepts data without writing it.
		 */
		RandomAccessFile cacheStream;
		
		/**
		 * Called with the resume offset pos and total length len. Preallocates len bytes if the
		 * file is missing, opens it read-write at pos, resets the resource's length to pos and
		 * size to len, then signals prepared. Any failure reports -4 and returns false.
		 */
		@Override
		public boolean shouldContinue(int pos, int len) {
			LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> prepare "+sessionId);
			LogUtil.debug(TAG, "prepare " + pos + ", " + len);
			String tempFileName = resource.getPath();
			cacheFile = new File(tempFileName);
			// An existing file is reused as is, so a resumed transfer writes into the bytes
			// already there.
			if (!cacheFile.exists()) {
				try {
					String name =  cacheFile.getAbsolutePath();
					FileUtils.preallocateFile(name, len);
				} catch (Exception e) {
					LogUtil.info(TAG, e.toString());
					// -4: cache file I/O error
					notifyProgress(10000, -4);
					return false;
				}
			}
			try {
				cacheStream = new RandomAccessFile(cacheFile, "rw");
				// Keeps resumed data in place: with pos 4096 and len 10000, writing starts at byte
				// 4096, getLen() becomes 4096 and getSize() 10000.
				cacheStream.seek(pos);	
				resource.setLen(pos);
				resource.setSize(len);
			} catch (IOException e) {
				LogUtil.info(TAG, e.toString());
				notifyProgress(10000, -4);
				return false;
			}
			// Runs only once the file is open, so onPrepared tells subscribers that writes are now
			// accepted.
			markPrepared();
			return true;
		}

		@Override
		public boolean onChunk(byte[] data, int offset, int len) {
			if (cacheStream != null) {
				// Zero-length chunks neither write nor notify subscribers.
				if(len>0){
					try {
						cacheStream.write(data, offset, len);
						// Keeps a running count that the next retry resumes from: a length of 4096
						// plus a 1024-byte chunk gives 5120.
						resource.setLen(len + resource.getLen());
						notifyDataReceived();
					} catch (IOException e) {						
						notifyProgress(10000, -4);
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Final callback for a transfer. It closes the stream, replaces the counted length with
		 * the provider's pos, and marks the resource complete only when error is 0. If the stream
		 * was never opened, nothing is recorded.
		 */
		@Override
		public void onProgress(int error, int pos) {
			LogUtil.debug(TAG, "complete "+error+", "+pos);
			if (cacheStream != null) {
				try {
					cacheStream.close();
				} catch (IOException e) {
					LogUtil.info(TAG, e.toString());
				}
				cacheStream = null;
				LogUtil.debug(TAG, "cache file: " + cacheFile.getName());
				LogUtil.debug(TAG, "curpos: " + pos);
				cacheFile = null;

				resource.setLen(pos);
				if (error == 0) {		
					resource.setComplete(true);
				}
			}
		}
	};

    /**
     * Each session gets its own provider wired to a fresh CacheContentHandler, so cache writes
     * never mix between sessions.
     */
    public DownloadSession(SongResource resource) {
		LogUtil.error(TAG, "prefetch: new DownloadSession: title = "+resource.getSongName()+", br = "+resource.getQuality().toString()+", fmt = "+resource.getFormat());
		LogUtil.error(TAG, "prefetch: new DownloadSession:  url = "+resource.getUrl());
		this.resource = resource;
		setState(SessionState.initialized);
		this.provider = new DefaultProvider();
		provider.setDownloadCallback(new CacheContentHandler());
    }
    
    /**
     * Copies the subscriber set before calling out, so a callback that adds or removes subscribers
     * does not alter the collection being iterated.
     */
    private void notifyProgress(int progress, int retCode) {
    	Collection<SessionSubscriber> subs;
    	
    	synchronized (lock) {
	    	if (DownloadUtils.isEmpty(subscribers)) {
	    		return;
	    	}
	    	subs = new ArrayList<SessionSubscriber>(subscribers);
    	}
    	
    	for(SessionSubscriber subscriber: subs){
    		subscriber.onProgress(resource, progress, retCode);
    	}
	}
    private void notifyCompleted(int err) {
    	Collection<SessionSubscriber> subs;
    	
    	synchronized (lock) {
	    	if (DownloadUtils.isEmpty(subscribers)) {
	    		return;
	    	}
	    	subs = new ArrayList<SessionSubscriber>(subscribers);
    	}
    	
    	for(SessionSubscriber subscriber: subs){
    		subscriber.onCompleted(resource, err);
    	}
	}
    /**
     * Passing null only clears the active subscriber; a non-null one is told through onActivated.
     */
    private void setActiveSubscriber(SessionSubscriber subscriber) {
    	activeSubscriber = subscriber;
    	if (activeSubscriber != null) {
    		activeSubscriber.onActivated(resource);
    	}
    }
	/**
	 * Called only from removeSubscriber with lock held. It picks the highest-priority subscriber
	 * and switches to it only when its priority is strictly higher than the current one's, so ties
	 * keep the current subscriber.
	 */
	private void electActiveSubscriber() {
		LogUtil.error(TAG, "prefetch: DownloadSession: vote, title = "+resource.getSongName());
    	if (subscribers.size() == 0) {
    		setActiveSubscriber(null);
    		return;
    	}
    	Comparator<? super SessionSubscriber> comparator = new Comparator<SessionSubscriber>() {
    		public int compareSessionId(SessionSubscriber s1, SessionSubscriber s2) {
    			return s1.getPriority() - s2.getPriority();
    		}
			@Override
			public int compare(SessionSubscriber object1,
					SessionSubscriber object2) {
				return compareSessionId(object1, object2);
			}
		};
    	SessionSubscriber candidate = Collections.max(subscribers, comparator);
    	if (candidate != null && activeSubscriber != candidate
    			&& (activeSubscriber == null || activeSubscriber.getPriority() < candidate.getPriority())) {
    		setActiveSubscriber(candidate);
    	}
	}
	/**
	 * Recomputes the session position as the largest subscriber position: subscribers at 3 and 7
	 * give 7, and removing the 7 leaves 3.
	 */
	private void updatePosition() {
		if (subscribers.size() == 0) {
    		this.position = 0;
    		return;
    	}
    	Comparator<? super SessionSubscriber> comparator = new Comparator<SessionSubscriber>() {
    		public int comparePosition(SessionSubscriber s1, SessionSubscriber s2) {
    			return s1.getPosition() - s2.getPosition();
    		}
			public int compare(SessionSubscriber object1,
					SessionSubscriber object2) {
				return comparePosition(object1, object2);
			}
		};
		SessionSubscriber candidate = Collections.max(subscribers, comparator);
		if (candidate != null) {
			this.position = candidate.getPosition();
			return;
		}
		this.position = 0;
	}
	/**
	 * The state changes even with no subscribers, but onPreparing is broadcast once, under the
	 * lock, until cancel clears preparing.
	 */
	private void beginPreparing() {
    	setState(SessionState.download_preparing);
    	
    	synchronized (lock) {
	    	if (DownloadUtils.isEmpty(subscribers) || preparing) {
	    		return;
	    	}
	    	preparing = true;
	    	
	    	for(SessionSubscriber subscriber: subscribers){
	    		subscriber.onPreparing(resource);
	    	}
    	}
    }
    /**
     * Reached from shouldContinue and from download's already-complete path; prepared is set only
     * when subscribers exist to hear onPrepared.
     */
    final void markPrepared() {
    	setState(SessionState.download_prepared);
    	
    	synchronized (lock) {
	    	if (DownloadUtils.isEmpty(subscribers)) {
	    		return;
	    	}
	    	prepared = true;
	    	
	    	for(SessionSubscriber subscriber: subscribers){
	    		subscriber.onPrepared(resource);
	    	}
    	}
    }
	/**
	 * Runs once per written chunk and once from stop, calling subscribers while holding lock.
	 */
	final void notifyDataReceived() {
    	synchronized (lock) {
    		if (!DownloadUtils.isEmpty(subscribers)) {
    			for(SessionSubscriber subscriber: subscribers){
    				subscriber.onDataReceived(resource);
    			}
	    	}
		}
	}

	public int getSessionId() {
    	return sessionId;
    }


    /**
     * Positive when this session's position is higher: positions 5 and 2 give 3, so
     * Collections.max in the manager picks the higher-position session.
     */
    public int comparePriority(DownloadSession other) {
		return this.getPosition() - other.getPosition();
	}


	public void setSessionId(int id) {
    	this.sessionId = id;
    }
    
    public void setState(SessionState state) {
    	this.state = state;
    }

    public void setIdleListener(SessionIdleListener listener) {
    	this.idleListener = listener;
    }

    /**
     * A subscriber already present is ignored. Otherwise it becomes active when its priority
     * exceeds the current active one's, or 0 when none is active. It may raise position, then gets
     * the events it missed replayed.
     */
    public void addSubscriber(SessionSubscriber subscriber) {
    	LogUtil.error(TAG, "prefetch: DownloadSession:addSubscriber: title = "+resource.getSongName());
    	synchronized (lock) {
	        if (subscribers == null) {
				subscribers = new Vector<SessionSubscriber>();
			}
	        if (subscribers.contains(subscriber)) {
				return;
			}
	        subscribers.add(subscriber);
		}
    	int currentPriority = activeSubscriber != null ? activeSubscriber.getPriority() : 0;
    	if (activeSubscriber != subscriber && currentPriority < subscriber.getPriority()) {
			setActiveSubscriber(subscriber);
		}
    	if (position < subscriber.getPosition()) {
    		position = subscriber.getPosition();
		}
    	syncSubscriber(subscriber);
    }

    /**
     * When reelect is set and the removed subscriber was active, a new one is elected from the
     * rest. When none remain, isInterested is called on any still-active subscriber (its result
     * unused) and the idle listener fires, all with lock held.
     */
    public void removeSubscriber(SessionSubscriber subscriber, boolean reelect) {
    	LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> removeSubscriber "+sessionId);
    	LogUtil.error(TAG, "prefetch: DownloadSession: removeSubscriber1, title = "+resource.getSongName());
		synchronized (lock) {
			if (subscribers != null) {
				subscribers.remove(subscriber);
				updatePosition();
				if(reelect && activeSubscriber == subscriber) {
					setActiveSubscriber(null);
					electActiveSubscriber();
				}
				if (subscribers.size() == 0) {
					if (activeSubscriber != null) {
						activeSubscriber.isInterested(resource);
					}
					if (idleListener != null) {
						idleListener.onSessionIdle(this);
					}
				}
			}
		}
    }

    public int getPosition() {
		return position;
	}

    /**
     * Replays, in order, the callbacks a subscriber would already have seen for the current state;
     * in the initialized state it sends nothing.
     */
    protected void syncSubscriber(SessionSubscriber subscriber){
    	if(state.equals(SessionState.download_preparing)){
    		subscriber.onPreparing(resource);
    	}else if(state.equals(SessionState.download_prepared)){
    		subscriber.onPreparing(resource);
    		subscriber.onPrepared(resource);
    	}else if(state.equals(SessionState.completed)){
    		subscriber.onPreparing(resource);
    		subscriber.onPrepared(resource);
    		subscriber.onCompleted(resource, 0);
    	}
    }

	public boolean isStarted() {
		return started;
	}

	/**
	 * Assumes the other object is a DownloadSession and casts it without a check.
	 */
	public int compareTo(Object o) {
		return comparePriority((DownloadSession) o);
	}


	/**
	 * Acts only on a started, uncancelled, incomplete session. The provider is closed only after
	 * leaving initialized. download() then sees cancelled, treats the result as -5 and resets the
	 * state to initialized.
	 */
	public void cancel() {
		LogUtil.error(TAG, "prefetch: DownloadSession: cancel, title = "+resource.getSongName());
        if (started && !cancelled && !getState().equals(SessionState.completed)) {
        	this.cancelled = true;
        	preparing = false;
        	prepared = false;
        	if(getState().compareTo(SessionState.initialized)>0){
        		provider.close();
        	}
        	// -5: cancelled
        	notifyCompleted(-5);
        }
	}

    /**
     * Uses the same guard as cancel but keeps preparing/prepared and sends onDataReceived instead
     * of onCompleted. download() then returns with the state reset, so a later call resumes from
     * resource.getLen().
     */
    public void stop(){
    	LogUtil.error(TAG, "prefetch: DownloadSession: stop, title = "+resource.getSongName());
    	if(started && !cancelled && !getState().equals(SessionState.completed)){
        	cancelled = true;
            	if(getState().compareTo(SessionState.initialized)>0){
            		provider.close();
            	}
            	notifyDataReceived();
            }
    }
	public SessionState getState() {
		return state;
	}

	/**
	 * Synchronizes on the session itself, not on lock, so subscriber methods can run while a
	 * download is in progress.
	 */
	public synchronized void download() {
    	started = true;
		LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> download "+this.sessionId);
    	try {
        	// An already-complete cache replays the whole lifecycle without any network access.
        	if(resource.isComplete()&&resource.getLen()==resource.getSize()&&resource.getLen()>0){
        		beginPreparing();
        		markPrepared();
        		notifyCompleted(0);
        		started = false;
        	}else{
            	LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> download 1 "+this.sessionId);
            	beginPreparing();
            	LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> download 2 "+this.sessionId);
            	int resultCode = 0;
            	String url = resource.getUrl();

        		if(cancelled){
        			resultCode = -5;
        		}else if (!TextUtils.isEmpty(url)) {
    				// Cleared so that provider errors on the first two attempts are not reported
    				// to subscribers.
    				provider.setErrorListener(null);
    				// Makes up to three attempts, each resuming from resource.getLen(). A result
    				// of 0 or -5 ends the loop early.
    				int retries = 0;
    				do {
    					long startByte = resource.getLen();
    					resultCode = provider.get(url, startByte);
						if (resultCode == 0 || resultCode == -5) {
							break;
						}
						retries++;
    					LogUtil.info(TAG, "retry connect "+retries);
						// Trace: attempt 1 fails and retries is 1; attempt 2 fails, retries is 2
						// and the error handler is installed; attempt 3 fails, retries is 3 and
						// the loop exits.
						if (retries == 2) {
							provider.setErrorListener(new CacheErrorHandler());
						}
					} while (retries < 3);
					// A cancellation during get overrides whatever code the provider returned, and
					// the state is not marked completed.
					if(cancelled){
						resultCode = -5;
					} else {
						// The state becomes completed even when all three attempts failed;
						// subscribers then get that failing code through onCompleted.
						setState(SessionState.completed);
						if (resultCode != -5) {
							notifyCompleted(resultCode);
						}
					}
        		} else {
        			// -3: no url
    				notifyProgress(10000, -3);
    				notifyCompleted(-3);
    			}
            	LogUtil.debug(TAG, "MSG_START_PLAY_SONG >> download 3 "+this.sessionId);
            	// Returns to initialized after a cancel or stop, or when the no-url path never
            	// reached completed, so the session can be downloaded again.
            	if(!getState().equals(SessionState.completed)||resultCode==-5){
            		setState(SessionState.initialized);
            	}
            	started = false;
        		cancelled = false;
        	}
		} catch (Exception e) {
			try {
				// Any exception from the steps above is reported to subscribers as -1.
				notifyCompleted(-1);
			} catch (Exception e2) {
			}
		}
    }
}
