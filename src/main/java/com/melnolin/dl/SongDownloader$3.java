package com.melnolin.dl;

import com.melnolin.tool.NotificationHelper;

class SongDownloader$3 implements Runnable {
		final SongDownloader downloader;
		final DownloadItem item;

		SongDownloader$3(SongDownloader downloader, DownloadItem item) {
			this.downloader = downloader;
			this.item = item;
		}

		public void run() {

			// A length above 0 avoids dividing by zero. For example, size 512 of length 2048 gives
			// progress 25.
			if(item.getLen()>0) {
				int progress = (item.getSize()*100)/item.getLen();
				if(downloader.listener2!=null) {
					downloader.listener2.onProgress(progress, downloader.task.getRetryCount(), downloader.task.getProgress());
				}
				NotificationHelper.getInstance().showProgressNotification(item.getSongName(), item.getSongDesc(), null, progress);
			}
		}
	}
