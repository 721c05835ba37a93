/*
 * Drives FormDataManager with a real activity holding a text field, a two-button radio group and a
 * two-item spinner, and saves and loads that form through SQLite. Each widget id in the id class
 * is named form_ plus a column name, and Person lists the columns of the person table that setUp
 * creates. Tests fill the widgets, save, overwrite them with other values, then load a row by name
 * and check the widgets were restored. One test reads the stored column directly instead.
 */
package lib.pn.android.core.util.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormDataManagerTest {
	/**
	 * FormDataManager receives this class as its widget ids; each field name after the form_
	 * prefix matches a column listed in Person.
	 */
	public static final class id {
		public static final int form_name = 0x7f0b0001;
		public static final int form_gender = 0x7f0b0002;
		public static final int form_city = 0x7f0b0003;
	}

	public static final class Person {
		public static final String NAME = "name";
		public static final String GENDER = "gender";
		public static final String CITY = "city";
	}

	private EditText name;
	private RadioGroup gender;
	private Spinner city;
	private FormDataManager form;
	private String path;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		name = new EditText(activity);
		name.setId(id.form_name);
		gender = new RadioGroup(activity);
		gender.setId(id.form_gender);
		for (String label : new String[] {"Male", "Female"}) {
			RadioButton button = new RadioButton(activity);
			button.setText(label);
			gender.addView(button);
		}
		city = new Spinner(activity);
		city.setId(id.form_city);
		city.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] {"Oslo", "Lima"}));
		layout.addView(name);
		layout.addView(gender);
		layout.addView(city);
		activity.setContentView(layout);
		form = new FormDataManager(activity, id.class);

		// The person table starts empty in a database file under the activity's files directory;
		// tests either open it themselves or pass this path.
		path = new File(activity.getFilesDir(), "people.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("CREATE TABLE person (name TEXT, gender TEXT, city TEXT)");
		db.close();
	}

	/**
	 * Sets the text, checks the radio button at index button, and selects spinner position item.
	 */
	private void fill(String text, int button, int item) {
		name.setText(text);
		// The buttons were added without ids, so this uses the id the RadioGroup gives each child
		// it receives.
		gender.check(gender.getChildAt(button).getId());
		city.setSelection(item);
	}

	private void assertForm(String text, int button, int item) {
		assertEquals(text, name.getText().toString());
		assertTrue(((RadioButton) gender.getChildAt(button)).isChecked());
		assertEquals(item, city.getSelectedItemPosition());
	}

	@Test
	public void savesAndLoadsThroughADatabase() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		fill("Ann", 1, 1);
		// The table name is null, yet the row lands in person, as the NULL-city test also confirms
		// by querying that table.
		form.saveForm(db, null, Person.class);
		// Overwriting with other values first means assertForm can only pass if loading changed
		// the widgets back.
		fill("", 0, 0);
		// Loads the row whose name column equals Ann.
		form.loadDataToForm(db, null, Person.class, Person.NAME, "Ann");
		assertForm("Ann", 1, 1);
		db.close();
	}

	@Test
	public void savesAndLoadsThroughADatabaseFile() throws Exception {
		fill("Bob", 0, 1);
		form.saveForm(path, "person", Person.class);
		fill("", 1, 0);
		form.loadDataToForm(path, "person", Person.class, Person.NAME, "Bob");
		assertForm("Bob", 0, 1);

		// The none directory is never created, so both saving and loading must fail with
		// FileNotFoundException instead of creating it.
		String missing = new File(new File(path).getParentFile(), "none/x.db").getPath();
		assertThrows(FileNotFoundException.class, () -> form.saveForm(missing, null, Person.class));
		assertThrows(FileNotFoundException.class, () -> form.loadDataToForm(missing, null, Person.class, "name", "Bob"));
	}

	@Test
	public void spinnerWithNothingSelectedSavesNull() throws Exception {
		// An empty adapter leaves the spinner with no selection even after fill calls
		// setSelection(0), and the saved city column must then be NULL.
		city.setAdapter(new ArrayAdapter<String>(city.getContext(), android.R.layout.simple_spinner_item, new String[0]));
		fill("Cy", 0, 0);
		form.saveForm(path, null, Person.class);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT city FROM person WHERE name = ?", new String[] {"Cy"});
		assertTrue(c.moveToFirst());
		assertTrue(c.isNull(0));
		c.close();
		db.close();
	}
}
