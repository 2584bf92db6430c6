/*
 * Static helpers that create missing parent directories before writing a file and remove directory
 * trees from the bottom up.
 */
package com.melnolin.framework.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * File helpers for downloads, caches and skins.
 */
public class FileUtils {

	/**
	 * Creates the directory and any missing parents. True when it exists afterwards.
	 */
	public static boolean makeDirs(String path) {
		File dir = new File(path);
		// isDirectory comes first because mkdirs returns false when the directory already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Creates the file at its full length, so a download can write its parts at any offset.
	 */
	public static void preallocateFile(String path, long length) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			makeDirs(parent.getPath());
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			// A negative length gives an empty file instead of an error; an existing longer file
			// is cut down to length.
			raf.setLength(length < 0 ? 0 : length);
		} finally {
			raf.close();
		}
	}

	/**
	 * Renames the file, or copies and deletes it when a rename is not possible (another volume).
	 */
	public static boolean moveFile(File from, File to) {
		File parent = to.getParentFile();
		if (parent != null) {
			makeDirs(parent.getPath());
		}
		// Checked before the delete below, which would otherwise remove the only copy when both
		// name one file.
		if (from.equals(to)) {
			return true;
		}
		if (to.exists()) {
			to.delete();
		}
		if (from.renameTo(to)) {
			return true;
		}
		try {
			// Fallback copy in 8 KB blocks. The result is then whatever deleting the source
			// returns, so a source that stays behind reports false even though the copy exists.
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return from.delete();
	}

	public static boolean deletePath(String path) {
		return deleteRecursive(new File(path));
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static boolean deleteRecursive(File file) {
		// listFiles is null for a plain file, so a file goes straight to delete. Children go first
		// because a directory must be empty before it can be deleted. Failures further down show
		// only through the top-level result.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}
}
