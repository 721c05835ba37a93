/*
 * Wraps one opened SQLiteDatabase and runs reads and writes against the cache copy that
 * DatabaseManager.connect opened. Writes change only the cache file. commit passes the database
 * name, taken from the file path, to DatabaseManager.saveToExternalStorage to refresh the
 * encrypted copy, and with the auto-commit flag set each insert, update and delete does this
 * itself. After close the database reference is null, and every query method throws.
 */
package lib.pn.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SQLiteOperation {
	private SQLiteDatabase db;
	/**
	 * Off by default, so writes reach external storage only when commit is called.
	 */
	private boolean autoCommit;
	
	public SQLiteOperation(SQLiteDatabase db) {
		this.db = db;
		this.autoCommit = false;
	}
	
	public long insert(String table, ContentValues values) throws SQLException {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		// insertOrThrow returns the new row ID, not a count. It throws SQLException on a failed
		// insert, and no commit runs in that case.
		long count = db.insertOrThrow(table, null, values);
		// Each auto-committed write encrypts the whole database file again. With the flag off, a
		// batch of writes can end with a single commit.
		if(autoCommit) 
			commit();
		
		return count;
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		int count = db.update(table, values, whereClause, whereArgs);
		if(autoCommit) 
			commit();
		
		return count;
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		int count = db.delete(table, whereClause, whereArgs);
		if(autoCommit) 
			commit();
		
		return count;
	}
	
	/**
	 * The returned Cursor stays open and the caller must close it. The shorter overloads below
	 * pass null for the clauses they leave out.
	 */
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		return db.query(table, columns, selection, selectionArgs, null, null, null, null);
	}
	
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy, null);
	}
	
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		return db.query(table, columns, selection, selectionArgs, groupBy, having, null, null);
	}
	
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}
	
	public Cursor selectWithDistinct(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		if(db == null) 
			throw new NullPointerException("Database object is null. Call DatabaseManger.connect() before this method.");
		
		// The leading true makes the query SELECT DISTINCT.
		return db.query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public void close() {
		// Clearing the field makes later query calls fail with the NullPointerException message
		// instead of using a closed database.
		db.close();
		db = null;
	}
	
	public void commit() {
		// Needs an open connection, since the path is read from db. CACHE_DIR/notes.db gives
		// "notes", which targets EXTERNAL_DIR/notes.edb.
		DatabaseManager.saveToExternalStorage(getDatabaseName(db.getPath()));
	}
	
	public void setAutoCommitFlag(boolean flag) {
		this.autoCommit = flag;
	}
	
	private String getDatabaseName(String path) {
		File file = new File(path);
		String name = file.getName();

		// only the ".db" that DatabaseManager adds is cut, so "shipped.db.db" gives "shipped.db"
		return name.substring(0, name.lastIndexOf("."));
	}
}
