/*
 * Keeps SQLite databases as an encrypted copy on external storage and a plain working copy in the
 * app cache directory. One of the getInstance methods must run first: it checks the write
 * permission, records both directories in static fields and stores a key and init vector in
 * CryptoConfiguration. connect either decrypts the external .edb into the cache .db when no cache
 * copy exists or copies a bundled asset there, and then hands the opened database to
 * SQLiteOperation. createDatabase and SQLiteOperation.commit write the cache copy back out through
 * saveToExternalStorage.
 */
package lib.pn.android.core.database;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lib.pn.android.core.file.FileManager;
import lib.pn.android.core.security.CryptoConfiguration;
import lib.pn.android.core.security.Cryptography;

public class DatabaseManager {
	/**
	 * Working copies carry ".db" and encrypted copies ".edb", so a database named "notes" lives as
	 * CACHE_DIR/notes.db and EXTERNAL_DIR/notes.edb.
	 */
	private static final String DB_EXTENSION = ".db";
	private static final String ENC_DB_EXTENSION = ".edb";
	/**
	 * Set only by getInstance. Every path built in this class depends on these fields, including
	 * the one in saveToExternalStorage, which SQLiteOperation.commit calls, so a getInstance call
	 * must come before any other call.
	 */
	private static File EXTERNAL_DIR;
	private static File CACHE_DIR;

	/**
	 * The first successful getInstance fixes the directories and key. Later calls return this same
	 * instance whatever context they pass.
	 */
	private static DatabaseManager manager = null;

	private static final String WRITE_PERMISSION_DENIED = "Write permission denied. Please add \"WRITE_EXTERNAL_STORAGE\" permission in AndroidManifest.xml";

	/**
	 * Same steps as getInstance(Context), except that the Activity itself goes to key generation
	 * while the permission check uses its application context.
	 */
	@Deprecated
	public static DatabaseManager getInstance(Activity activity) {
		if (manager == null) {
			Context context = activity.getApplicationContext();
			PackageManager pm = context.getPackageManager();
			// A denied permission throws before any static state is set and leaves manager null,
			// so a later call can try again.
			if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
				throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
			else {
				EXTERNAL_DIR = Environment.getExternalStorageDirectory();
				CACHE_DIR = activity.getCacheDir();
				try {
					String newKey = Cryptography.generateKey(activity, false);
					// The first 16 characters become the key and the last 16 the init vector, each
					// as UTF-8 bytes. A generated string shorter than 16 characters would make
					// substring throw, and for a 32-character string the two parts do not overlap.
					CryptoConfiguration.setStaticKey(newKey.substring(0, 16).getBytes("UTF-8"));
					CryptoConfiguration.setStaticInitVector(newKey.substring(newKey.length() - 16, newKey.length()).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				manager = new DatabaseManager();
			}
		}
		return manager;
	}

	public static DatabaseManager getInstance(Context context) {
		if (manager == null) {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
				throw new SecurityException(WRITE_PERMISSION_DENIED);
			}
			else {
				EXTERNAL_DIR = Environment.getExternalStorageDirectory();
				CACHE_DIR = context.getCacheDir();
				try {
					String newKey = Cryptography.generateKey(context, false);
					CryptoConfiguration.setStaticKey(newKey.substring(0, 16).getBytes("UTF-8"));
					CryptoConfiguration.setStaticInitVector(newKey.substring(newKey.length() - 16, newKey.length()).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				manager = new DatabaseManager();
			}
		}
		return manager;
	}

	public SQLiteOperation connect(String databaseName, boolean readOnlyFlag) throws SQLiteException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, IOException {
		SQLiteDatabase db = null;
		// Even with a leading separator on the name, File(parent, child) resolves the path inside
		// the given directory.
		File cacheDatabase = new File(CACHE_DIR, File.separator + databaseName + DB_EXTENSION);
		File encryptDatabase = new File(EXTERNAL_DIR, File.separator + databaseName + ENC_DB_EXTENSION);
		// The cache copy wins. The .edb is decrypted only when no cache copy exists, so
		// uncommitted edits survive a reconnect, and the .edb is not read again while the cache
		// file remains.
		if(!cacheDatabase.exists() && encryptDatabase.exists()) {
			Cryptography.decryptFile(encryptDatabase.getAbsolutePath(), cacheDatabase.getAbsolutePath());
			if(readOnlyFlag) 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			else 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		else if(cacheDatabase.exists()) {
			if(readOnlyFlag) 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			else 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}else {
			// Neither copy exists; createDatabase is what makes a new pair.
			throw new FileNotFoundException(databaseName + " is not found");
		}

		return new SQLiteOperation(db);
	}

	public SQLiteOperation connect(Context context, String databasePath, boolean readOnlyFlag) throws IOException {
		SQLiteDatabase db = null;
		// Keeps the last path segment with its extension, so "data/app.sqlite" gives the cache
		// file "app.sqlite.db".
		String databaseName = databasePath.substring(databasePath.lastIndexOf("/") + 1);
		File cacheDatabase = new File(CACHE_DIR, File.separator + databaseName + DB_EXTENSION);
		// AssetManager.open throws if the asset is missing, so this method fails here even when a
		// cache copy already exists.
		InputStream in = context.getAssets().open(databasePath);
		// opened only to learn that the asset exists
		in.close();
		if(!cacheDatabase.exists() && in != null) {
			// The asset is copied only when no cache copy exists. A commit on this connection
			// writes EXTERNAL_DIR/app.sqlite.edb for the example above.
			FileManager.copyFileFromAsset(context, databasePath, cacheDatabase.getAbsolutePath());
			if(readOnlyFlag) 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			else 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		else if(cacheDatabase.exists()) {
			if(readOnlyFlag) 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			else 
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		else {
			throw new FileNotFoundException(databasePath + " is not found in ASSET");
		}

		return new SQLiteOperation(db);
	}

	public boolean createDatabase(String databaseName, String[] createQuery) {
		SQLiteDatabase db = null;
		File cacheDatabase = new File(CACHE_DIR, File.separator + databaseName + DB_EXTENSION);
		File encryptDatabase = new File(EXTERNAL_DIR, File.separator + databaseName + ENC_DB_EXTENSION);
		// Nothing is created when either copy already exists, and the method then returns false.
		if(!cacheDatabase.exists() && !encryptDatabase.exists()) {
			try {
				// Opening without the create flag fails for a missing file, so the catch branch
				// below is where the database is actually created.
				db = SQLiteDatabase.openDatabase(cacheDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				db.close();
			} catch(SQLException e) {
				db = SQLiteDatabase.openOrCreateDatabase(cacheDatabase, null);
				// Queries run in array order. One that throws leaves the method before anything is
				// written to external storage.
				for(int i = 0; i < createQuery.length; i++)
					db.execSQL(createQuery[i]);
				db.close();
				// The new database is encrypted at once, so both copies exist after a true return.
				saveToExternalStorage(databaseName);

				return true;
			}
		}

		return false;
	}

	/**
	 * Writes the encrypted copy; a failure is thrown as SQLException, so commit and createDatabase
	 * do not report a save that did not happen.
	 */
	static void saveToExternalStorage(String databaseName) {
		File cacheDatabase = new File(CACHE_DIR, File.separator + databaseName + DB_EXTENSION);
		File encryptDatabase = new File(EXTERNAL_DIR, File.separator + databaseName + ENC_DB_EXTENSION);
		try {
			// Package-private so that SQLiteOperation.commit can reach it. The whole cache file is
			// encrypted on every call.
			Cryptography.encryptFile(cacheDatabase.getAbsolutePath(), encryptDatabase.getAbsolutePath());
		} catch (Exception e) {
			throw new SQLException("Cannot save " + encryptDatabase.getAbsolutePath(), e);
		}
	}
}
