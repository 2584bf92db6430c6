/*
 * Shows and updates an ongoing playback notification with a custom layout, plus a separate
 * download progress notification. setContext must be called first, since it creates the Handler
 * and stores the context every method uses. buildNotification then creates the shared RemoteViews
 * and Notification, which updateNotification and refreshLargeIcon change and re-post under id
 * 65537. updateNotification starts an ImageDownloadTask for the cover, and onResult receives the
 * file path on the download thread. The Handler then runs the refresh on its own thread, and only
 * for a message matching the current mTaskId. The progress notification uses id 65538.
 */
package com.melnolin.tool;

import com.melnolin.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melnolin.ActRoot;
import com.melnolin.framework.core.ImageDownloadTask;
import com.melnolin.framework.core.ResultCallback;

import java.util.HashMap;

/**
 * 通知栏类，显示通知栏内容
 */
public class NotificationHelper implements ResultCallback{

	private final String TAG = NotificationHelper.class.getSimpleName();
	private Bitmap m_Largeicon;
	private static Context mContext;
	private Handler mHandler;
	private static RemoteViews m_contentView;
	private static NotificationManager m_nManager;
	private static Notification m_notification;
	private static NotificationHelper instance = new NotificationHelper();
	/**
	 * Holds the id of the cover currently wanted; -1 means none, and a message whose what differs
	 * from it does not trigger a refresh.
	 */
	int mTaskId = -1;

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		return instance;
	}

	private void creatHandler(){
		// The no-argument Handler binds to the looper of the thread that calls setContext, so that
		// thread must have one, usually the main thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 只刷新当前任务的图片
				if (msg.what == mTaskId) {
					refreshLargeIcon();
				}
			}
		};
	}

	public Notification buildNotification(String title, String lyric,
			String contentInfo, PendingIntent pendingIntent) {

		if (pendingIntent == null) {
			// 点击通知栏，跳转页面的Intent
			Intent intent = new Intent(mContext, ActRoot.class);
			// Without a supplied intent, tapping opens ActRoot; FLAG_UPDATE_CURRENT reuses a
			// matching PendingIntent and replaces its extras.
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		mBuilder.setSmallIcon(R.drawable.notification_play_small);// 设置图标
		mBuilder.setContentTitle(title);// 设置标题
		mBuilder.setContentText(lyric);// 设置内容
		mBuilder.setTicker(contentInfo); // 设置消息滚动文字

		mBuilder.setContentIntent(pendingIntent);// 一个intent，点击通知之后，启动应用程序的这个intent所指向的activity.

		// 定制一个RemoteView 对象，其中包括 标题, 艺人信息, 专辑图片 (非通知本身)
		m_contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_play);
		m_contentView.setTextViewText(R.id.notification_title, title); // 标题
		m_contentView.setTextViewText(R.id.notification_text, lyric); // 艺人信息
		// The RemoteViews is kept in a static field so later updates can edit it and re-post the
		// same Notification object.
		mBuilder.setContent(m_contentView);

		mBuilder.setOngoing(true); // 设置通知一直在通知栏显示
		m_notification = mBuilder.getNotification();
		return m_notification;
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		creatHandler();
		mContext = context;
	}

	public void updateNotification(String title, String lyric, String id) {
		if (m_contentView == null)
			return;
		m_contentView.setTextViewText(R.id.notification_title, title + ""); // 标题
		m_contentView.setTextViewText(R.id.notification_text, lyric + ""); // 艺人信息
		try {
			// A non-numeric or null id sets mTaskId to -1, which skips the download; the empty
			// message still matches -1, so the default cover is shown.
			mTaskId = Integer.valueOf(id);
		} catch (Exception e) {
			mTaskId = -1;
			e.printStackTrace();
		}
		// Clearing the icon before sending the message makes the refresh show the default cover
		// until the download for the new id arrives.
		m_Largeicon = null;
		mHandler.sendEmptyMessage(mTaskId);
		if (mTaskId != -1) {
			ImageDownloadTask task = new ImageDownloadTask(5,
					UrlBuilder.getImageUrl("102", id, "s_"),
					UrlBuilder.buildImageUrl("102", id, "s_"), true);
			task.taskId = mTaskId;
			task.callback = this;

			try {
				new Thread(task).start();
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
		if (m_nManager == null) {
			m_nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Re-posting under the same id, 65537, updates the existing notification instead of adding
		// a new one.
		m_nManager.notify(65537, m_notification); // 更新RemoteView 对象
	}

	public void showProgressNotification(String title, String text,
			String contentInfo, int progress) {
		final int NOTIFICATION_PROGRESS_ID = 65538;
		Notification.Builder m_Builder = new Notification.Builder(mContext);
		m_Builder.setSmallIcon(R.drawable.notification_download_small);
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.notification_download_large);
			m_Builder.setLargeIcon(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		m_Builder.setContentTitle(title);
		m_Builder.setContentText(text);
		m_Builder.setTicker(contentInfo); // 设置消息滚动文字
		Intent intent = new Intent(mContext, ActRoot.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		m_Builder.setContentIntent(resultPendingIntent);
		// A progress of 0 shows an indeterminate bar; any other value is shown out of 100.
		m_Builder.setProgress(100, progress, progress == 0);

		m_Builder.setOngoing(true); // 设置通知一直在通知栏显示
		if (m_nManager == null) {
			m_nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		final Notification notification = m_Builder.build();
		m_nManager.notify(NOTIFICATION_PROGRESS_ID, notification);
	}

	public void cancelProgressNotification() {
		final int NOTIFICATION_PROGRESS_ID = 65538;
		if (m_nManager == null) {
			m_nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		m_nManager.cancel(NOTIFICATION_PROGRESS_ID);
	}

	// 用图片
	protected void refreshLargeIcon() {
		if (m_contentView == null)
			return;

		if (m_Largeicon != null) {
			m_contentView.setImageViewBitmap(R.id.notification_icon, m_Largeicon);
		} else {
			m_contentView.setImageViewResource(R.id.notification_icon, R.drawable.notification_default_cover);
		}

		// The next time if the Notification is displayed. Use this
		// notification's RemoteViews.
		if (m_nManager == null) {
			m_nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		m_nManager.notify(65537, m_notification); // 更新RemoteView 对象
	}

	@Override
	public void onResult(HashMap<String, Object> result) {
		// callback result = {"taskid": taskid, "result": "0", "reason":
		// "xxxxxxx", "data": ""}
		if (mContext == null) {
			return;
		}
		// The result map must hold an Integer taskid and a String result; "0" means failure, and
		// any other value means data holds the downloaded file's path.
		int taskId = (Integer) result.get("taskid");
		String success = (String) result.get("result");
		String reason = (String) result.get("reason");
		if (success.equals("0")) {
			Log.e(TAG, "Call Back Fail reason=" + reason);
		} else {
			String dataPath = (String) result.get("data");
			try {

				Bitmap bmBitmap = BitmapFactory.decodeFile(dataPath);
				m_Largeicon = bmBitmap;
				// Sending through the Handler moves the RemoteViews update off the download
				// thread, and the taskId lets handleMessage skip ids that are no longer current.
				mHandler.sendEmptyMessage(taskId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}

	}
}
