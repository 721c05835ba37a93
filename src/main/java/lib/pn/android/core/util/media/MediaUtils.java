package lib.pn.android.core.util.media;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MediaUtils {
	
	/**
	 * Find the mime type of the media from its path
	 * @param path Path of the media 
	 * @return The mime type of the given path
	 */
	public static String getMimeType(String path) {
		int extPos = path.lastIndexOf(".");
		
		if (extPos == -1) {
			return null;
		}
		
		// For "dir/clip.mp4" this gives ".mp4", and the dot is dropped below to look up "mp4".
		String ext = path.substring(extPos, path.length());
		// The map's keys are lower case, so "IMG.JPG" is looked up as "jpg". A path ending in
		// '.' looks up an empty extension.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
	}
	
	/**
	 * Find the mime type of the media from its path
	 * @param file The file
	 * @return The mime type of the given path
	 */
	public static String getMimeType(File file) {
		return getMimeType(file.getAbsolutePath());
	}
}
