/*
 * These tests cover archiving under Robolectric: zipping a folder tree, zipping a list of files,
 * and unzipping into a target folder. Files are written as UTF-8 under the app's files folder, and
 * each archive is unpacked again to compare the content. They also check refusals: an archive path
 * on removed storage, a folder passed as a file, input that is not a zip, and an entry whose name
 * climbs out of the target folder.
 */
package lib.pn.android.core.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCompressorTest {
	private Context context;
	private File dir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = context.getFilesDir();
	}

	/**
	 * The parent folders are created first, so nested paths such as "tree/sub/b.txt" can be
	 * written directly.
	 */
	private File write(String path, String content) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
	}

	@Test
	public void zipsAndUnzipsAFolderTree() throws Exception {
		write("tree/a.txt", "alpha");
		write("tree/sub/b.txt", "beta");
		String zip = new File(Environment.getExternalStorageDirectory(), "tree.zip").getPath();

		// The folder tree is stored with its relative paths, because after unzipping, b.txt is
		// found again under sub.
		FileCompressor.zip(context, new File(dir, "tree").getPath(), zip);
		FileCompressor.unzip(context, zip, new File(dir, "out").getPath());

		assertEquals("alpha", read("out/a.txt"));
		assertEquals("beta", read("out/sub/b.txt"));

		// Once external storage reads as removed, zipping to a path on it must fail with
		// IOException.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertThrows(IOException.class, () -> FileCompressor.zip(context, new File(dir, "tree").getPath(), zip));
	}

	@Test
	public void zipsSeveralFiles() throws Exception {
		String[] files = {write("one.txt", "1").getPath(), write("two/two.txt", "2").getPath()};
		String zip = new File(dir, "many.zip").getPath();
		FileCompressor.zipMultipleFile(files, zip);
		FileCompressor.unzip(context, zip, new File(dir, "many").getPath());
		// The source paths were "one.txt" and "two/two.txt", yet both land directly in "many", so
		// this form stores only the file names.
		assertEquals("1", read("many/one.txt"));
		assertEquals("2", read("many/two.txt"));

		// A folder among the inputs makes zipMultipleFile throw IOException.
		assertThrows(IOException.class, () -> FileCompressor.zipMultipleFile(new String[] {dir.getPath()}, zip));
	}

	@Test
	public void refusesWhatIsNoSafeZip() throws Exception {
		File notZip = write("plain.txt", "x");
		// A plain text file given to unzip is expected to raise FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> FileCompressor.unzip(context, notZip.getPath(), dir.getPath()));

		File evil = new File(dir, "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
		// The entry name "../escaped.txt" would resolve one level above "target", which is the
		// files folder itself.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write(1);
		out.close();
		assertThrows(IOException.class, () -> FileCompressor.unzip(context, evil.getPath(), new File(dir, "target").getPath()));
		// unzip must fail before writing anything outside the target, and it must leave the
		// archive where it was.
		assertFalse(new File(dir, "escaped.txt").exists());
		assertTrue(evil.exists());
	}
}
