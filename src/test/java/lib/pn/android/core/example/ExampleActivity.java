/*
 * A screen stores a row in a library database and a line in an encrypted file, then reads both
 * back into one TextView. It takes the manager singleton, creates or reuses the "example"
 * database, then inserts a row and commits it. It reads the newest row, writes and reads the file,
 * and shows both values. Any exception replaces the text with an error message.
 */
package lib.pn.android.core.example;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

import lib.pn.android.core.database.DatabaseManager;
import lib.pn.android.core.database.SQLiteOperation;
import lib.pn.android.core.file.FileManager;

/**
 * An app's screen using the library: a row through an encrypted database, a line through an
 * encrypted file, and both shown in a TextView.
 */
public class ExampleActivity extends Activity {
	static final String ROW = "Hello from the encrypted database";
	static final String LINE = "Hello from the encrypted file";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView screen = new TextView(this);
		setContentView(screen);
		try {
			DatabaseManager manager = DatabaseManager.getInstance(this);
			// The result is not checked; creating a name that already exists only returns false,
			// so a later launch goes on with the stored database.
			manager.createDatabase("example", new String[] {"CREATE TABLE greeting (text TEXT)"});
			SQLiteOperation db = manager.connect("example", false);
			ContentValues values = new ContentValues();
			values.put("text", ROW);
			db.insert("greeting", values);
			db.commit();
			// Sorting by rowid descending with a limit of "1" picks the row just inserted, even if
			// earlier launches left rows behind.
			Cursor c = db.select("greeting", new String[] {"text"}, null, null, null, null, "rowid DESC", "1");
			c.moveToFirst();
			String row = c.getString(0);
			c.close();
			db.close();

			String path = new File(getFilesDir(), "example.txt").getPath();
			// The last argument is true, so the line is encrypted on write and decrypted again by
			// the read below.
			FileManager.writeString(this, path, LINE, true);
			screen.setText(row + "\n" + FileManager.readString(this, path, true));
		} catch (Exception e) {
			screen.setText("Error: " + e);
		}
	}
}
