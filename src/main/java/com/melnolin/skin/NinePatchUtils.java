/*
 * Turns a raw nine-patch PNG, whose outer 1-pixel border holds the stretch and padding markers,
 * into a bitmap that carries a nine-patch chunk. decodeNinePatch decodes the full image and has
 * createNinePatchChunk build the chunk. That method scans the top row and left column for stretch
 * boundaries, then calls fillPatchRegions, which scans the bottom row and right column for
 * padding. decodeNinePatch then crops the border away and attaches the chunk by reflection.
 * readPadding reads the four padding ints back from the same header offsets that fillPatchRegions
 * writes, and all ints here are little-endian.
 */
package com.melnolin.skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchUtils {
	/**
	 * Reads four bytes at start as a little-endian int; the & 0xff on each byte stops sign
	 * extension from spilling into the higher bits.
	 */
	private static int readInt(byte[] data, int start) {
		return  (data[start + 0] & 0xff) | 
				((data[start + 1] & 0xff) << 8)| 
				((data[start + 2] & 0xff) << 16)| 
				((data[start + 3] & 0xff) << 24);
	}
	/**
	 * 解析9.png图片
	 */
	public static Bitmap decodeNinePatch(InputStream is) throws IOException,IllegalAccessException, NoSuchFieldException {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		// The chunk is built from the uncropped bitmap because the markers sit in its border
		// pixels.
		byte[] chunk = createNinePatchChunk(bitmap);
		Bitmap newBitmap = bitmap;
		// If the generated chunk is not accepted, the full uncropped bitmap is returned as
		// decoded.
		if (NinePatch.isNinePatchChunk(chunk)) {
			// Drops the 1-pixel marker border on every side, so the result is 2 pixels narrower
			// and 2 pixels shorter than the source.
			newBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);
			bitmap.recycle();

			// The chunk is stored into Bitmap's private mNinePatchChunk field; getDeclaredField
			// throws NoSuchFieldException if the runtime class has no such field.
			Class<?> clazz = newBitmap.getClass();
			Field f = clazz.getDeclaredField("mNinePatchChunk");

			f.setAccessible(true);
			f.set(newBitmap, chunk);
		}
		return newBitmap;
	}

	/**
	 * decode .9.png file
	 * 
	 * @param filepath
	 * @return bitmap
	 */
	public static Bitmap decodeNinePatchFile(String filepath) throws IOException, 
			IllegalAccessException, NoSuchFieldException{
		InputStream is = new FileInputStream(filepath);
		Bitmap bitmap = decodeNinePatch(is);
		is.close();
		return bitmap;
	}

	/**
	 * Writes padding into header offsets 12 (left), 16 (right), 20 (top) and 24 (bottom), the
	 * offsets readPadding reads. Each value counts the pixels before the first opaque black marker
	 * from that end; e.g. a 10-pixel bottom row that is black from index 2 to 7 gives left 2 and
	 * right 10 - 7 - 1 = 2. A side with no black pixel keeps the zero that createNinePatchChunk
	 * wrote.
	 */
	private static void fillPatchRegions(Bitmap bitmap, byte[] chunk) {
		int matchColor = 0xff000000;

		int[] xPixels = new int[bitmap.getWidth() - 2];
		// Bottom row (y = height - 1), skipping both corner pixels.
		bitmap.getPixels(xPixels, 0, xPixels.length, 1, bitmap.getHeight() - 1,xPixels.length, 1);
		for (int i = 0; i < xPixels.length; i++) {
			if (matchColor == xPixels[i]) {// 第一个黑色点
				writeChunkInt(chunk, 12, i);
				break;
			}
		}
		for (int i = (xPixels.length - 1); i >= 0; i--) {
			if (matchColor == xPixels[i]) {// 第一个黑色点
				writeChunkInt(chunk, 16, xPixels.length - i - 1);
				break;
			}
		}

		int[] yPixels = new int[bitmap.getHeight() - 2];
		// Right column (x = width - 1), one pixel per row, skipping the corners.
		bitmap.getPixels(yPixels, 0, 1, bitmap.getWidth() - 1, 1, 1,yPixels.length);
		for (int i = 0; i < yPixels.length; i++) {
			if (matchColor == yPixels[i]) {// 第一个黑色点
				writeChunkInt(chunk, 20, i);
				break;
			}
		}

		for (int i = (yPixels.length - 1); i >= 0; i--) {
			if (matchColor == yPixels[i]) {// 第一个黑色点
				writeChunkInt(chunk, 24, yPixels.length - i - 1);
				break;
			}
		}
	}

	/**
	 * Appends value as four bytes, lowest byte first.
	 */
	private static void writeInt(OutputStream os, int value) throws IOException {
		os.write(value >> 0 & 0xff);
		os.write(value >> 8 & 0xff);
		os.write(value >> 16 & 0xff);
		os.write(value >> 24 & 0xff);
	}

	/**
	 * Same byte order as writeInt, but written in place at offset.
	 */
	private static void writeChunkInt(byte[] chunk, int offset, int value) {
		chunk[0 + offset] = (byte) (value >> 0);
		chunk[1 + offset] = (byte) (value >> 8);
		chunk[2 + offset] = (byte) (value >> 16);
		chunk[3 + offset] = (byte) (value >> 24);
	}

	public static void readPadding(byte[] chunk, Rect mPadding) {	
		mPadding.left = readInt(chunk, 12);
		mPadding.right = readInt(chunk, 16);
		mPadding.top = readInt(chunk, 20);
		mPadding.bottom = readInt(chunk, 24);
	}

	/**
	 * 生成ninepatch
	 * 
	 * @param bitmap
	 *            位图
	 */
	public static byte[] createNinePatchChunk(Bitmap bitmap) throws IOException {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int xRegionCount = -1;
		int yRegionCount = -1;
		byte[] chunk;

		// Reserves a 32-byte header that is filled in at the end; the div positions follow it,
		// then one int per region.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		for (int i = 0; i < 32; i++) {
			outputStream.write(0);
		}

		// 左右设定可拉伸的区域，和上下设定可拉伸的区域来判断x div count 和 y div count
		// 1.确定还有能横拉扯的区域的颜色和count
		{
			// 横向
			int[] topPixels = new int[width - 2];
			// Top row from x = 1 to width - 2. The bitmap needs at least 3x3 pixels, or the
			// allocation or the topPixels[0] access throws.
			bitmap.getPixels(topPixels, 0, width, 1, 0, width - 2, 1);
			int topLeftAlpha = 0;
			// 第一个像素是否为黑色
			if (topPixels[0] == 0xff000000) {
				topLeftAlpha = 1;
			}
			int topRightAlpha = 0;
			// 最后一个像素
			if (topPixels[topPixels.length - 1] == 0xff000000) {
				topRightAlpha = 1;
			}

			int xIndex = 0;
			int xDivLen = topPixels.length;
			int tempXAlpha = 0;
			// Records each index where the pixel differs from the one before, starting from
			// transparent 0, so each edge of a marked run becomes a div. E.g. a 10-pixel row that
			// is black at 3..6 gives divs 3 and 7 and xIndex 2.
			for (int index = 0; index < xDivLen; index++) {
				if (tempXAlpha != topPixels[index]) {
					tempXAlpha = topPixels[index];
					xIndex++;
					writeInt(outputStream, index);
				}
			}
			// A run that reaches the last pixel has no closing change, so the row length is
			// written as its end.
			if (topRightAlpha != 0) {
				xIndex++;
				writeInt(outputStream, topPixels.length);
			}
			// Regions are divs + 1, minus one for each end where a marked run touches the edge.
			// E.g. black at 3..6 of 10 gives 3 regions, while black at 0..3 gives divs 0 and 4 and
			// 2 regions.
			xRegionCount = xIndex + 1;
			if (topLeftAlpha != 0) {
				xRegionCount--;
			}
			
			if (topRightAlpha != 0) {
				xRegionCount--;
			}
		}
		// 纵向
		{
			int[] rightPixels = new int[height - 2];
			// Reads the left column (x = 0), rows 1 to height - 2, and runs the same transition
			// scan as the top row.
			bitmap.getPixels(rightPixels, 0, 1, 0, 1, 1, height - 2);
			int leftTopAlpha = 0;
			// 第一个像素是否为黑色
			if (rightPixels[0] == 0xff000000) {
				leftTopAlpha = 1;
			}
			int leftBottomAlpha = 0;
			// 最后一个像素
			if (rightPixels[rightPixels.length - 1] == 0xff000000) {
				leftBottomAlpha = 1;
			}
			int xIndex = 0;
			int xDivLen = rightPixels.length;
			int tempXAlpha = 0;
			for (int index = 0; index < xDivLen; index++) {
				if (tempXAlpha != rightPixels[index]) {
					tempXAlpha = rightPixels[index];
					xIndex++;
					writeInt(outputStream, index);
				}
			}
			if (leftBottomAlpha != 0) {
				xIndex++;
				writeInt(outputStream, rightPixels.length);
			}
			yRegionCount = xIndex + 1;
			if (leftTopAlpha != 0) {
				yRegionCount--;
			}
			if (leftBottomAlpha != 0) {
				yRegionCount--;
			}
		}
		// Writes one int of value 1 for each of the xRegionCount * yRegionCount regions.
		int divLen = yRegionCount * xRegionCount;
		// 每个区域写入颜色值1
		for (int index = 0; index < divLen; index++) {
			writeInt(outputStream, 1);
		}
		chunk = outputStream.toByteArray();
		// Fills the header: byte 0 becomes 1, and bytes 1 to 3 get the x and y region counts and
		// their product, each narrowed to a byte.
		chunk[0] = 0x01;
		chunk[1] = (byte) xRegionCount;
		chunk[2] = (byte) yRegionCount;	
		chunk[3] = (byte)(yRegionCount * xRegionCount);
		// Padding is written last, into the header of the finished array.
		fillPatchRegions(bitmap,chunk);
		return chunk;
	}
}
