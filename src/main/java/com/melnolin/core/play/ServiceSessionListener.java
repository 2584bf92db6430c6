/*
 * Subscribes to the download session manager for one song and relays its download events to the
 * client through OMService.postToClient. The constructor registers the resource, keeps the
 * returned session id and subscribes itself under that id. Each callback encodes the incoming
 * resource's key and acts only when the key equals sessionId. Events map to client codes: 0
 * preparing, 1 prepared, 2 data received, 3 completed, 4 progress and 5 from isInterested. Several
 * of these callbacks also update the cached size.
 */
package com.melnolin.core.play;

import com.melnolin.dl.SongResource;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.sdl_session.DownloadSessionManager;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.sdl_session.SessionSubscriber;

import java.io.File;

public class ServiceSessionListener implements SessionSubscriber {
	private static final String TAG = ServiceSessionListener.class
			.getSimpleName();
	private OMService service = null;
	private int sessionId = -1;
	/**
	 * Length recorded at the last data-received notification, used to throttle those
	 * notifications.
	 */
	private int lastPosition = 0;

	public ServiceSessionListener(OMService service, SongResource resource) {

		this.service = service;
		this.sessionId = DownloadSessionManager.getInstance().addResource(
				resource);
		DownloadSessionManager.getInstance().addSubscriber(sessionId, this);
	}

	@Override
	public void onPrepared(SongResource resource) {

		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				// The prepared resource is added to the cache before the client hears of it.
				CacheManager.getInstance().add(resource);
				service.postToClient(resource,
						1, -1);
			}
		}
	}

	@Override
	public void onActivated(SongResource resource) {
		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				resource.setFlag(2);
			}
		}
	}

	@Override
	public boolean isInterested(SongResource resource) {

		LogUtil.info(TAG, "finish");
		// Returns false for a null resource, or for a matching one whose file is missing; only a
		// matching resource with an existing file updates the cached size and posts code 5. Any
		// other resource, including one with a different key, returns true.
		if (resource == null)
			return false;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				File f = new File(resource.getPath());
				if (!f.exists())
					return false;
				CacheManager.getInstance().updateSize(sessionId, resource.getLen());
				service.postToClient(resource,
						5, -1);
			}
			return true;
		}
	}

	@Override
	public void onPreparing(SongResource resource) {
		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				service.postToClient(resource,
						0, -1);
			}
		}
	}

	@Override
	public void onProgress(SongResource resource, int progress, int received) {

		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				service.postToClient(resource,
						4, received);
			}
		}
	}

	@Override
	public void onCompleted(SongResource resource, int errcode) {
		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				service.postToClient(resource,
						3, errcode);
				// The error code travels as the message data, and the cached size is updated after
				// the client message is queued.
				CacheManager.getInstance().updateSize(sessionId, resource.getLen());
			}
		}
	}

	@Override
	public void onDataReceived(SongResource resource) {
		if (resource == null)
			return;
		else {
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			if (key == sessionId) {
				int len = resource.getLen();
				// notify only after at least 5 KB more data has arrived
				if (len - 5 * 1024 > lastPosition) {
					lastPosition = len;
					CacheManager.getInstance().updateSize(sessionId, len);
					service.postToClient(resource,
							2, -1);
				}
			}
		}

	}

	

	@Override
	public int getPosition() {
		return 10;
	}

	@Override
	public int getPriority() {
		return 1;
	}

}
