package com.melnolin.sdl_session;

import com.melnolin.dl.SongResource;

/**
 * callback for download-session
 */
public interface SessionSubscriber {

	/** notify session is preparing */
	void onPreparing(SongResource resource );
	/** notify session is prepared */
	void onPrepared(SongResource resource);
	/** notify session is Activated */
	void onActivated(SongResource resource);
	/**
	 * errorCode 0 means success. Otherwise the session sends -1, -3, -5 or a provider code.
	 */
	void onCompleted(SongResource resource, int errorCode);
	/**
	 * The session always passes 10000 as position when reporting errors here.
	 */
	void onProgress(SongResource resource, int position, int errorCode);
	/** notify data received */
	void onDataReceived(SongResource resource);
	
	/** get priority */
	int getPriority();
	/** get session position */
	int getPosition();
	
	/** check isInterested */
	boolean isInterested(SongResource resource);
}
