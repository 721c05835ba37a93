/*
 * These tests drive the database manager under Robolectric, with external storage mounted and a
 * fixed device id set before each test. Each database has two copies: a plain one in the cache
 * folder and a second one on external storage, whose bytes differ from the plain file. The tests
 * check creation, reopening from the second copy once the plain one is deleted, opening a database
 * shipped in assets, queries through the select overloads, and when commit writes the second copy.
 * They also check that a failed save comes back as an SQLException.
 */
package lib.pn.android.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private Context context;
	private DatabaseManager manager;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shadow telephony service gets a fixed device id, so every test run sees the same
		// value.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// each test is a new app process, so the singleton takes this test's folders
		Field singleton = DatabaseManager.class.getDeclaredField("manager");
		singleton.setAccessible(true);
		singleton.set(null, null);
		// The manager is built only after storage is mounted and the device id is set, so it sees
		// both.
		manager = DatabaseManager.getInstance(context);
	}

	/**
	 * The plain copy is the cache file named after the database with ".db" added, so "shipped.db"
	 * becomes "shipped.db.db".
	 */
	private File cacheCopy(String name) {
		return new File(context.getCacheDir(), name + ".db");
	}

	/**
	 * This is the second copy, kept in the external storage root under the database name plus
	 * ".edb".
	 */
	private File encryptedCopy(String name) {
		return new File(Environment.getExternalStorageDirectory(), name + ".edb");
	}

	/**
	 * The table starts with one row, pen with qty 1, which later assertions count on.
	 */
	private SQLiteOperation createAndConnect(String name) throws Exception {
		assertTrue(manager.createDatabase(name, new String[] {
				"CREATE TABLE item (name TEXT, qty INTEGER)",
				"INSERT INTO item VALUES ('pen', 1)" }));
		return manager.connect(name, false);
	}

	/**
	 * The cursor is drained and closed here, and the first column of each row is joined with
	 * single spaces.
	 */
	private static String names(Cursor c) {
		StringBuilder names = new StringBuilder();
		while (c.moveToNext())
			names.append(c.getString(0)).append(' ');
		c.close();
		return names.toString().trim();
	}

	@Test
	public void createKeepsEncryptedCopyAndReopensFromIt() throws Exception {
		assertTrue(manager.createDatabase("notes", new String[] {
				"CREATE TABLE note (text TEXT)", "INSERT INTO note VALUES ('first')" }));
		assertTrue(cacheCopy("notes").exists());
		byte[] plain = Files.readAllBytes(cacheCopy("notes").toPath());
		byte[] encrypted = Files.readAllBytes(encryptedCopy("notes").toPath());
		// The second copy must be exactly 16 bytes longer than the plain file, and its leading
		// bytes must differ from it.
		assertEquals(plain.length + 16, encrypted.length);
		assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));
		// Creating a name that already exists returns false.
		assertFalse(manager.createDatabase("notes", new String[] {}));

		// With the plain copy gone, connecting with true has to rebuild it from the second copy,
		// so the row read back proves the round trip.
		assertTrue(cacheCopy("notes").delete());
		SQLiteOperation op = manager.connect("notes", true);
		assertEquals("first", names(op.select("note", null, null, null)));
		op.close();
		assertThrows(FileNotFoundException.class, () -> manager.connect("nothing", true));
	}

	@Test
	public void opensDatabaseShippedInAssets() throws Exception {
		SQLiteOperation op = manager.connect(context, "shipped.db", true);
		// In the five-argument select, the fifth argument sets the sort order, as the sorted
		// result shows.
		assertEquals("Lima Oslo", names(op.select("city", new String[] {"name"}, null, null, "name")));
		op.close();
	}

	@Test
	public void insertUpdateDeleteAndSelect() throws Exception {
		SQLiteOperation op = createAndConnect("shop");
		ContentValues values = new ContentValues();
		values.put("name", "ink");
		values.put("qty", 5);
		op.insert("item", values);
		values.put("name", "cap");
		op.insert("item", values);
		values.put("name", "pen");
		op.insert("item", values);

		// The rows are now pen 1, ink 5, cap 5 and pen 5, and the update on name = pen sets both
		// pen rows to qty 5.
		assertEquals(2, op.update("item", values, "name = ?", new String[] {"pen"}));
		assertEquals(1, op.delete("item", "name = ?", new String[] {"cap"}));
		// After cap is deleted, qty = 5 matches pen, ink and pen, sorted by name into "ink pen
		// pen".
		assertEquals("ink pen pen", names(op.select("item", new String[] {"name"}, "qty = ?", new String[] {"5"}, "name")));
		// In the eight-argument form the fifth argument groups by name, the seventh sorts and the
		// eighth caps the row count, so the two pens collapse into one.
		assertEquals("ink pen", names(op.select("item", new String[] {"name"}, null, null, "name", null, "name", "5")));
		// In the six-argument form the sixth argument filters the groups: only pen has more than
		// one row.
		assertEquals("pen", names(op.select("item", new String[] {"name"}, null, null, "name", "COUNT(*) > 1")));
		assertEquals("pen ink", names(op.selectWithDistinct("item", new String[] {"name"}, null, null, null, null, "name DESC", null)));

		op.close();
		// The test expects any insert after close to throw NullPointerException.
		assertThrows(NullPointerException.class, () -> op.insert("item", values));
	}

	@Test
	public void commitWritesTheEncryptedCopy() throws Exception {
		SQLiteOperation op = createAndConnect("stock");
		byte[] before = Files.readAllBytes(encryptedCopy("stock").toPath());
		ContentValues values = new ContentValues();
		values.put("name", "ink");
		op.insert("item", values);
		// A plain insert leaves the second copy byte for byte unchanged until commit is called.
		assertTrue(Arrays.equals(before, Files.readAllBytes(encryptedCopy("stock").toPath())));
		op.commit();
		assertFalse(Arrays.equals(before, Files.readAllBytes(encryptedCopy("stock").toPath())));

		// The cap row has no qty, and it survives close and a rebuild from the second copy without
		// an explicit commit.
		op.setAutoCommitFlag(true);
		values.put("name", "cap");
		op.insert("item", values);
		op.close();
		assertTrue(cacheCopy("stock").delete());
		op = manager.connect("stock", true);
		assertEquals("cap ink pen", names(op.select("item", new String[] {"name"}, null, null, "name")));
		op.close();
	}

	@Test
	public void commitSavesADatabaseOpenedFromAssets() throws Exception {
		// A database opened from assets can be committed under its asset name, and afterwards it
		// reopens by that name from the second copy alone.
		SQLiteOperation op = manager.connect(context, "shipped.db", false);
		ContentValues values = new ContentValues();
		values.put("name", "Pune");
		op.insert("city", values);
		op.commit();
		op.close();
		assertTrue(cacheCopy("shipped.db").delete());
		op = manager.connect("shipped.db", true);
		assertEquals("Lima Oslo Pune", names(op.select("city", new String[] {"name"}, null, null, "name")));
		op.close();
	}

	@Test
	public void failedSaveIsReported() throws Exception {
		SQLiteOperation op = createAndConnect("blocked");
		assertTrue(encryptedCopy("blocked").delete());
		// A folder now stands where the second copy's file was, so the next save cannot write it.
		assertTrue(encryptedCopy("blocked").mkdir());
		assertThrows(SQLException.class, op::commit);
		op.close();
	}
}
