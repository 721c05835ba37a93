/*
 * Sorts a path by which storage root its text contains, giving codes FileManager uses to choose
 * mount and permission checks.
 */
package lib.pn.android.core.file;

import android.content.Context;
import android.os.Environment;

class FileUtil {
	final static int STORAGE_EXTERNAL = 0;
	final static int STORAGE_INTERNAL = 1;
	final static int STORAGE_CACHE = 2;

	static int determinePathType(Context context, String path) {
		// Matches substrings in this order, so external wins over cache and files; a path
		// containing none of the three roots yields -1.
		if (path.contains(Environment.getExternalStorageDirectory()
				.getAbsolutePath()))
			return STORAGE_EXTERNAL;
		else if (path.contains(context.getCacheDir().getAbsolutePath()))
			return STORAGE_CACHE;
		else if (path.contains(context.getFilesDir().getAbsolutePath()))
			return STORAGE_INTERNAL;
		else
			return -1;
	}
}
