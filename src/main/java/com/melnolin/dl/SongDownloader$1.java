package com.melnolin.dl;

import android.text.TextUtils;

import com.melnolin.OMApplication;
import com.melnolin.core.OMService2;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.FileUtils;
import com.melnolin.sdl_session.DownloadUtils;

import java.io.File;

class SongDownloader$1 implements Runnable{
		final SongDownloader downloader;

		SongDownloader$1(SongDownloader downloader) {
			this.downloader = downloader;
		}

		/**
		 * Every early exit sends start, then stop, then a result, and clears downloading, so
		 * listeners always see the same sequence.
		 */
		public void run() {

			downloader.downloading = true;

			if(downloader.task.getResource()==null) {
				downloader.notifyStart();
				downloader.notifyStop();
				downloader.notifyFailed(-3);
				downloader.downloading = false;
				return;
			}

			// A known length that has been fully downloaded is reported as stopped with 0 instead
			// of being fetched again.
			if(downloader.task.getResource().getLen()>0 && downloader.task.getResource().getSize() == downloader.task.getResource().getLen()) {
				downloader.notifyStart();
				downloader.notifyStop();
				downloader.notifyStopped(0);
				downloader.downloading = false;
				return;
			}

			SongResource resource = (SongResource)downloader.task.getResource();
			// The literal text "null" counts as a missing URL.
			if(TextUtils.isEmpty(resource.getUrl()) || "null".equals(resource.getUrl())) {
				String url = downloader.fetchUrl(resource.getSongId(), resource.getQuality());
				if(url == null) {
					downloader.notifyStart();
					downloader.notifyStop();
					downloader.notifyFailed(-3);
					downloader.downloading = false;
					return;
				}
				resource.setUrl(url);
			}
			String path = resource.getPath();
			// An invalid resource or an empty path starts over under the download directory's "1"
			// subfolder, with length and size reset to 0.
			if(!resource.isValid()||path==null|| "".equals(path)) {
				String directory = OMApplication.getInstance().getDirectoryManager().getDirectory(DirectoryType.DOWNLOAD) + File.separator + "1" + File.separator;
				FileUtils.makeDirs(directory);
				path = directory + SongResource.buildFileName(resource);
				resource.setValid(false);
				resource.setPath(path);
				resource.setLen(0);
				resource.setSize(0);
			}
			boolean success = OMService2.getInstance().playWithCallback(downloader, resource.copy());
			if(!success) {
				downloader.notifyStart();
				downloader.notifyStop();
				downloader.notifyFailed(-3);
				downloader.downloading = false;
			} else {
				// taskId is set only after playWithCallback succeeded.
				downloader.taskId = DownloadUtils.encodeSongKey(resource.getSongId(), resource.getQuality().getValue(), resource.getFormat());
			}
			
		}
	}
