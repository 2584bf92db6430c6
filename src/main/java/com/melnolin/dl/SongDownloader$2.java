package com.melnolin.dl;

import com.melnolin.tool.NotificationHelper;

class SongDownloader$2 implements Runnable {
		final SongDownloader downloader;
		final DownloadItem item;
		final boolean del;

		SongDownloader$2(SongDownloader downloader, DownloadItem item, boolean del) {
			this.downloader = downloader;
			this.item = item;
			this.del = del;
		}

		/**
		 * Shows a one-off delete or pause notice for the song, then cancels it right away.
		 */
		public void run() {
			NotificationHelper.getInstance().showProgressNotification(item.getSongName(), item.getSongDesc(), (del?"删除":"暂停")+ item.getSongName(), 0);
			NotificationHelper.getInstance().cancelProgressNotification();
			
		}
	}
