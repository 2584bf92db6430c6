/*
 * Accepts only regular files whose name contains a dot that is not the last character and ends
 * with one of the listed extensions. Directories are always rejected.
 */
package com.melnolin.local;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {
	String extensions[] = { ".mp3", ".MP3", ".Mp3", ".mP3","WMA","wma","WAV","wav","MOD","mod","ra","RA","CD","cd","MD","md","ASF","asf","AAC","aac" ,"Mp3Pro","mp3pro","VQF","vqf","FLAC","flac","APE","ape","MID","mid","OGG","ogg","M4A","m4a"};
	
    /**
     * Matching is a case-sensitive endsWith, so only the listed casings pass. For example,
     * "song.Wma" is rejected because it ends in neither "WMA" nor "wma".
     */
    private boolean checkMusicFileType(String name){
    	boolean flag = false;
    	for (int i = 0, length = extensions.length; i < length; i++) {
    		if (name.endsWith(extensions[i])) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }

	/**
	 * 
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file) {
		boolean flag = true;
		if (file.isDirectory()) {
			flag = false;
		} else {
			String fileName = file.getName();
			int lastDotIndex = fileName.lastIndexOf(".");
			if (lastDotIndex != -1
					&& lastDotIndex != fileName.length() - 1
					&& (checkMusicFileType(fileName))) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}
}
