/*
 * Registers an existing audio file with the media store and makes it the system default sound for
 * the ringtone, notification or alarm slot, or all three, returning whether that succeeded.
 */
package com.melnolin.tool;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class RingtoneSetter {

	/**
	 * 设为铃声
	 * @param activity
	 * @param musicPath
	 * @param type 0:ring 1:notify 2:alarm 3:all
	 */
	public static boolean setAsRingtone(Context activity, String musicPath, int type) {
		File file = new File(musicPath);

		// A missing file skips everything and returns false, as does any type outside 0 to 3.
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			// All four role flags start false so that each case below switches on only the roles
			// it makes default; type 3 turns on the three sound roles while IS_MUSIC stays false.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			
			switch (type) {
			case 0:
				try {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					// The row inserted by the content resolver gives the URI handed to
					// RingtoneManager; an exception from the insert or the setting is printed and
					// the switch breaks out to return false.
					RingtoneManager.setActualDefaultRingtoneUri(
							activity, RingtoneManager.TYPE_RINGTONE, activity.getContentResolver().insert(uri, values));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					RingtoneManager.setActualDefaultRingtoneUri(
							activity, RingtoneManager.TYPE_NOTIFICATION, activity.getContentResolver().insert(uri, values));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					RingtoneManager.setActualDefaultRingtoneUri(
							activity, RingtoneManager.TYPE_ALARM, activity.getContentResolver().insert(uri, values));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					RingtoneManager.setActualDefaultRingtoneUri(
							activity, RingtoneManager.TYPE_ALL, activity.getContentResolver().insert(uri, values));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		return false;
	}

}
