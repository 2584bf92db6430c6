package com.melnolin.core.play;

import com.melnolin.core.IClient;
import com.melnolin.core.IService$Stub;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.sdl_session.DownloadSessionManager;
import com.melnolin.sdl_session.DownloadUtils;

/**
 * Binder for remote clients. Calls arrive on binder threads, and every player call is skipped,
 * returning false or -1, while player is null.
 */
class OMService$1 extends IService$Stub {
	final OMService service;

	OMService$1(OMService service) {
		this.service = service;
	}

	@Override
	public void open(SongResource song, boolean start) {
		if (service.player != null)
			service.player.playResource(song, start);
	}

	@Override
	public boolean isPlaying() {
		return service.player != null ? service.player.isPaused() : false;
	}

	@Override
	public boolean isLooping() {
		return service.player != null ? service.player.isBuffering() : false;
	}

	@Override
	public boolean isShuffling() {
		return service.player != null ? service.player.isPreparing() : false;
	}

	@Override
	public int getDuration() {
		return service.player != null ? service.player.getDuration() : -1;
	}

	@Override
	public int getPosition() {
		return service.player != null ? service.player.getPosition() : -1;
	}

	@Override
	public void play() {
		LogUtil.info(service.tag, "AUIDOFOCUS_TEST >>> OMService start");
		if (service.player != null)
			service.player.start();
	}

	@Override
	public long seek(long position) {
		if (service.player != null)
			return service.player.seek(position);
		return -1;
	}

	@Override
	public void next() {
		if (service.player != null)
			service.player.reset();
	}

	@Override
	public boolean hasNext() {
		return service.player != null ? service.player.isPrepared() : false;
	}

	@Override
	public boolean hasPrevious() {
		return service.player != null ? service.player.isPlaying() : false;
	}

	@Override
	public void stop() {
		LogUtil.info(service.tag, "AUIDOFOCUS_TEST >>> OMService pause");
		if (service.player != null)
			service.player.pause();
	}

	@Override
	public void pause() {
		if (service.player != null)
			service.player.stop();
	}

	@Override
	public void setDataSource(String path) {
		if (service.player != null) {
			service.player.playPath(path);
		}
	}

	@Override
	public void setRepeatMode(int mode) {
		CacheManager.getInstance().remove(mode, true);
	}

	@Override
	public void clearPlaylist() {
		CacheManager.getInstance().clear();
	}

	@Override
	public boolean addToPlaylist(SongResource resource) {
		boolean retValue = false;
		if (resource != null) {
			// The key combines song id, quality value and format. The same key indexes sessions
			// and is what setOption takes.
			int key = DownloadUtils.encodeSongKey(resource.getSongId(),
					resource.getQuality().getValue(), resource.getFormat());
			// An entry already cached under the key supplies the path, completion and size fields
			// before the resource is added again.
			SongResource rs = CacheManager.getInstance().get(key);
			if (rs != null) {
				resource.setLen(rs.getSize());
				resource.setSize(rs.getLen());
				resource.setPath(rs.getPath());
				resource.setComplete(rs.isComplete());
			}

			CacheManager.getInstance().add(resource);
			service.sessions.put(key, new ServiceSessionListener(service,
					resource.copy()));
			retValue = true;
		}

		return retValue;
	}

	@Override
	public boolean setOption(int key, boolean exit) {
		// Returns false when no session was registered under key. Otherwise it unsubscribes that
		// session, passing exit through, and forgets it.
		ServiceSessionListener slistener = service.sessions.get(key);
		if (slistener == null) {
			return false;
		}
		DownloadSessionManager.getInstance().removeSubscriber(key, slistener,
				exit);
		service.sessions.remove(key);
		return true;
	}

	@Override
	public void setVolume(float left, float right) {
		if (service.player != null)
			service.player.setVolume(left, right);
	}

	@Override
	public void registerCallback(IClient callback) {
		synchronized (service.lock) {
			// Only one client is kept; a new registration replaces the previous one.
			service.client = callback;
		}
	}

	@Override
	public void unregisterCallback(IClient callback) {
		synchronized (service.lock) {
			// The argument is not compared, so any call clears the current client. The -1000
			// message is sent under the lock, so the handler sees the client already cleared.
			service.client = null;
			service.clientHandler.sendEmptyMessage(-1000);
		}
	}
}
