/*
 * Checks that MediaUtils maps a file extension to its MIME type, given either a path string or a
 * File, and returns null when the name has no extension.
 */
package lib.pn.android.core.util.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
	@Test
	public void findsTheMimeTypeFromTheExtension() {
		assertEquals("video/mp4", MediaUtils.getMimeType("/sdcard/movies/clip.mp4"));
		assertEquals("image/png", MediaUtils.getMimeType(new File("photos/cat.png")));
		assertNull(MediaUtils.getMimeType("/sdcard/README"));
	}
}
