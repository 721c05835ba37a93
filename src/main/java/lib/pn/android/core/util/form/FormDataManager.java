/*
 * Binds the views of an activity's layout to database columns, then either saves their values as a
 * new row or loads a row back into them. The constructor captures, once, each view from the
 * resource class that is present in the content layout. Each save or load then pairs those views
 * with column names read from a database class, matching on the resource name after its first '_'.
 * It hands the pairs to FormWriter or FormReader, so views added to the layout after construction
 * are never paired.
 */
package lib.pn.android.core.util.form;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import lib.pn.android.core.util.ResourceUtils;

public class FormDataManager {

	private HashMap<String, View> mResourceMap;
	
	/**
	 * The content view is searched here, so the layout must already be set; each entry maps a
	 * resource field name to its view.
	 */
	public FormDataManager(Activity activity, Class<?> resourceClass) throws IllegalArgumentException, IllegalAccessException  {
		View contentLayout = activity.findViewById(android.R.id.content);
		mResourceMap = ResourceUtils.getResourceViewMapFromLayout(resourceClass, contentLayout);
	}
	
	/**
	 * This method is used to save the entire form data. Each view whose resource name, after the prefix up to
	 * the first '_', matches a column value declared in databaseClass is written to that column.
	 * If the table name is null, the lower-cased simple name of databaseClass is used as the table name
	 */
	public void saveForm(SQLiteDatabase database, String tableName, Class<?> databaseClass) throws IllegalArgumentException, IllegalAccessException, SQLException {
		ArrayList<FormDataPair> mapping = mapViewWithColumns(databaseClass);
		if (tableName == null) tableName = databaseClass.getSimpleName().toLowerCase(Locale.US);
		FormWriter.write(database, tableName, mapping);
	}
	
	/**
	 * Opens the file read-write and turns an open failure into FileNotFoundException; the database
	 * is closed after the insert even if it throws, while the SQLiteDatabase overload leaves
	 * closing to the caller.
	 */
	public void saveForm(String databaseFilePath, String tableName, Class<?> databaseClass) throws IllegalArgumentException, IllegalAccessException, FileNotFoundException, SQLException {
		SQLiteDatabase database;
		
		try {
			database = SQLiteDatabase.openDatabase(databaseFilePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			throw new FileNotFoundException("Database file is not found");
		}
		
		ArrayList<FormDataPair> mapping = mapViewWithColumns(databaseClass);
		if (tableName == null) tableName = databaseClass.getSimpleName().toLowerCase(Locale.US);
		try {
			FormWriter.write(database, tableName, mapping);
		} finally {
			database.close();
		}
	}
	
	public void loadDataToForm(SQLiteDatabase database, String tableName, Class<?> databaseClass, String keyColumn, String keyValue) throws IllegalArgumentException, IllegalAccessException, SQLException {
		ArrayList<FormDataPair> mapping = mapViewWithColumns(databaseClass);
		if (tableName == null) tableName = databaseClass.getSimpleName().toLowerCase(Locale.US);
		FormReader.read(database, tableName, mapping, keyColumn, keyValue);
	}

	/**
	 * Opens read-only since loading only queries, and closes the database after the read.
	 */
	public void loadDataToForm(String databaseFilePath, String tableName, Class<?> databaseClass, String keyColumn, String keyValue) throws IllegalArgumentException, IllegalAccessException, FileNotFoundException, SQLException {
		SQLiteDatabase database;
		
		try {
			database = SQLiteDatabase.openDatabase(databaseFilePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			throw new FileNotFoundException("Database file is not found");
		}
		
		ArrayList<FormDataPair> mapping = mapViewWithColumns(databaseClass);
		if (tableName == null) tableName = databaseClass.getSimpleName().toLowerCase(Locale.US);
		try {
			FormReader.read(database, tableName, mapping, keyColumn, keyValue);
		} finally {
			database.close();
		}
	}
	
	
	/**
	 * Nested loops let one column gain several pairs: resources edit_name and text_name both pair
	 * with column name. Pair order follows the class's fields, then the map's unordered key set.
	 */
	private ArrayList<FormDataPair> mapViewWithColumns(Class<?> databaseClass) throws IllegalArgumentException, IllegalAccessException {
		ArrayList<FormDataPair> mappingList = new ArrayList<FormDataPair>();
		
		String[] columnList = loadColumnList(databaseClass);
		Set<String> resourceNameList = mResourceMap.keySet();
		
		for (String columnName : columnList) {
			for (String resourceName : resourceNameList) {
				if (columnName.equals(removePrefixName(resourceName))) {
					mappingList.add(new FormDataPair(columnName, mResourceMap.get(resourceName)));
					Log.d("Resource Map", columnName + " " + resourceName);
				}
			}
		}
		
		return mappingList;
	}
	
	/**
	 * Each public field is read statically and cast, so each must be a static String holding a
	 * column name; an instance field or a non-String value throws.
	 */
	private String[] loadColumnList(Class<?> databaseClass) throws IllegalArgumentException, IllegalAccessException {
		Field[] fields = databaseClass.getFields();
		String[] columnList = new String[fields.length];
		
		for (int i = 0; i < fields.length; i++) {
			columnList[i] = (String)fields[i].get(null);
		}
		
		return columnList;
	}
	
	// Strips everything up to and including the first '_' of the resource name
	private String removePrefixName(String name) {
		// With no '_', indexOf gives -1, so the whole name is kept: name stays name, while
		// edit_first_name becomes first_name.
		return name.substring(name.indexOf("_") + 1);
	}
	
	/**
	 * Holds one column name with the view whose value is written to or read from that column.
	 */
	class FormDataPair {
		private String mColumnName;
		private View mDataView;
		
		public FormDataPair(String columnName, View dataView) {
			this.mColumnName = columnName;
			this.mDataView = dataView;
		}
		
		public String getColumnName() {
			return mColumnName;
		}
		
		public View getDataView() {
			return mDataView;
		}
	}
}
