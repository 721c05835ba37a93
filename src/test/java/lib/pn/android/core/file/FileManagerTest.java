/*
 * These tests check the file helpers on the internal, cache and external folders, both plain and
 * encrypted. Before each test, a static 16-byte key and a 16-byte init vector go into
 * CryptoConfiguration. They also cover the deprecated overloads that take a storage type constant
 * instead of a Context, refusal when external storage is removed or unmounted, a missing file, and
 * copying from a path, from a stream and from an asset.
 */
package lib.pn.android.core.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import lib.pn.android.core.security.CryptoConfiguration;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The key and vector are static settings, so they are set again before each test to keep
		// the encrypted file sizes predictable.
		CryptoConfiguration.setStaticKey("0123456789abcdef".getBytes());
		CryptoConfiguration.setStaticInitVector("fedcba9876543210".getBytes());
	}

	@Test
	public void readsAndWritesOnEveryStorage() throws Exception {
		byte[] data = {3, 1, 4, 1, 5, 9, 2, 6};
		// The same checks run once for each of the three folders; the text file sits in a "notes"
		// subfolder that does not exist beforehand.
		for (File dir : new File[] {context.getFilesDir(), context.getCacheDir(), Environment.getExternalStorageDirectory()}) {
			String text = new File(dir, "notes/text.txt").getPath();
			String secret = new File(dir, "secret.txt").getPath();
			FileManager.writeString(context, text, "héllo", false);
			FileManager.writeString(context, secret, "hidden", true);
			assertEquals("héllo", FileManager.readString(context, text, false));
			// Unencrypted strings go to disk as their exact UTF-8 bytes, including the two-byte é.
			assertEquals("héllo", new String(Files.readAllBytes(new File(text).toPath()), "UTF-8"));
			assertEquals("hidden", FileManager.readString(context, secret, true));
			// The six bytes of "hidden" become a 16-byte file when encrypted.
			assertEquals(16, new File(secret).length());

			String bytes = new File(dir, "data.bin").getPath();
			FileManager.writeBytes(context, bytes, data, true);
			assertArrayEquals(data, FileManager.readBytes(context, bytes, true));
			// The same path is written again without encryption, and the plain read must give back
			// the eight bytes.
			FileManager.writeBytes(context, bytes, data, false);
			assertArrayEquals(data, FileManager.readBytes(context, bytes, false));
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void pathTypeFormsOnExternalAndCache() throws Exception {
		String external = new File(Environment.getExternalStorageDirectory(), "old.txt").getPath();
		String cache = new File(context.getCacheDir(), "old.bin").getPath();
		// These overloads take a FileUtil storage constant in place of a Context, once for
		// external storage and once for the cache.
		FileManager.writeString(external, "legacy", FileUtil.STORAGE_EXTERNAL, true);
		assertEquals("legacy", FileManager.readString(external, FileUtil.STORAGE_EXTERNAL, true));
		FileManager.writeBytes(cache, new byte[] {7, 8}, FileUtil.STORAGE_CACHE, false);
		assertArrayEquals(new byte[] {7, 8}, FileManager.readBytes(cache, FileUtil.STORAGE_CACHE, false));

		// After the storage is marked removed, both reading and writing an external path must
		// throw IOException.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertThrows(IOException.class, () -> FileManager.readString(external, FileUtil.STORAGE_EXTERNAL, true));
		assertThrows(IOException.class, () -> FileManager.writeBytes(external, new byte[] {1}, FileUtil.STORAGE_EXTERNAL, false));
	}

	@Test
	public void unmountedOrMissingIsRefused() throws Exception {
		String external = new File(Environment.getExternalStorageDirectory(), "a.txt").getPath();
		FileManager.writeString(context, external, "a", false);
		// A missing file in internal storage gives FileNotFoundException rather than empty data.
		assertThrows(FileNotFoundException.class,
				() -> FileManager.readBytes(context, new File(context.getFilesDir(), "none").getPath(), false));

		// An unmounted state is refused like a removed one, for reading, writing and copying from
		// an external path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertThrows(IOException.class, () -> FileManager.readString(context, external, false));
		assertThrows(IOException.class, () -> FileManager.writeString(context, external, "b", false));
		assertThrows(IOException.class, () -> FileManager.copyFile(context, external, new File(context.getCacheDir(), "a").getPath()));
	}

	@Test
	public void copiesFiles() throws Exception {
		File src = new File(context.getFilesDir(), "src.txt");
		FileManager.writeString(context, src.getPath(), "copy me", false);
		// The "backup" folder does not exist yet, and copyFile still succeeds and the copy reads
		// back unchanged.
		File dest = new File(Environment.getExternalStorageDirectory(), "backup/dest.txt");
		assertTrue(FileManager.copyFile(context, src.getPath(), dest.getPath()));
		assertEquals("copy me", FileManager.readString(context, dest.getPath(), false));
		assertThrows(FileNotFoundException.class, () -> FileManager.copyFile(context, "/none/x", dest.getPath()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream form copies all 3000 bytes from an in-memory source.
		assertTrue(FileManager.copyFile(new ByteArrayInputStream(new byte[3000]), out));
		assertEquals(3000, out.size());

		File fromAsset = new File(context.getCacheDir(), "assets/hello.txt");
		assertTrue(FileManager.copyFileFromAsset(context, "hello.txt", fromAsset.getPath()));
		// The asset's text, trailing newline included, comes back unchanged after copying to the
		// cache.
		assertEquals("hello from assets\n", FileManager.readString(context, fromAsset.getPath(), false));
	}
}
