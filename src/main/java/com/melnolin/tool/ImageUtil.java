/*
 * Reads the EXIF rotation of an image file, rotates bitmaps by an angle and writes bitmaps to a
 * file. A caller can pass the result of getExifRotation to rotateBitmap before calling saveBitmap.
 */
package com.melnolin.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 处理图片相关操作
 * <p>
 * 获取图片角度等操作
 * </p>
 *
 */
public class ImageUtil {

	public static int getExifRotation(String path) {
		int rotate = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to an angle; a normal, missing, flipped or
			// unreadable orientation returns 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotate;
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 根据指定的角度，得到图片角度
		Matrix matrix = new Matrix();
		// The rotated copy is built with filtering on, which smooths edges at non-right angles.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);

		// 在原图上生成角度调整后的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 
	 * @param quality
	 *            0~ 100
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
		boolean result = false;
		if (null == bitmap) {
			return false;
		}

		File output = new File(path);

		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(output);
			// flush runs only when compress reports success, but result becomes true whenever no
			// exception is thrown, so true means the file opened and no IOException occurred.
			if (bitmap.compress(format, quality, outputStream)) {
				outputStream.flush();
			}
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;

		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (null != outputStream) {
					outputStream.close();
				}

			} catch (IOException e) {

			}
		}
		return result;
	}

}
