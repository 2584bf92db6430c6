/*
 * Extracts a ZIP file into a target directory, refusing any entry whose resolved path would land
 * outside it. Directory entries are created as folders, and file entries are copied after their
 * parent directories are made. The input stream is closed on completion and before either refusal.
 */
package com.melnolin.skin;

import android.util.Log;

import com.melnolin.framework.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	@Override
	public void finalize() {
	}


	public static void unzipFolder(String zipFilePath, String targetPath) throws IOException {
		Log.v("XZip", "UnZipFolder(String, String)");
		File desDir = new File(targetPath);
		if ((!desDir.exists()) || (!desDir.isDirectory())) {
			FileUtils.makeDirs(targetPath);
		}
		// The canonical form resolves .. segments and links, so the later prefix test compares
		// real paths.
		String basePath = new File(targetPath + File.separator).getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/skin2 from passing as inside
		// /data/skin.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {// get the folder name
				// Directory entry names end with '/', which is dropped here.
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(targetPath + File.separator + szName);
				if (!isInside(basePath, folder)) {
					inZip.close();
					throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
				}
				folder.mkdirs();

			} else {
				File file = new File(targetPath + File.separator + szName);
				if (!isInside(basePath, file)) {
					inZip.close();
					throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
				}
				// Parent directories are created because a file entry may come before its folder's
				// own entry.
				file.getParentFile().mkdirs();
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * An entry is inside when its canonical path starts with basePath or equals the target
	 * directory itself. E.g. ../x under /data/skin/ resolves to /data/x and fails.
	 */
	private static boolean isInside(String basePath, File file) throws IOException {
		String path = file.getCanonicalPath();
		return path.startsWith(basePath) || (path + File.separator).equals(basePath);
	}
}
