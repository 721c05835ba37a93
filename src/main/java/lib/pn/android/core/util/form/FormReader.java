/*
 * Loads one row from a table into form views, setting each view according to its widget type.
 */
package lib.pn.android.core.util.form;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

class FormReader {

	static void read(SQLiteDatabase db, String table, ArrayList<FormDataManager.FormDataPair> dataMap, String key, String value) {
		// The key column name is concatenated into the clause while the value is bound as an
		// argument. Only the first matching row is used; with no row, the views keep their
		// contents.
		String where = key + "=?";
		String[] whereArg = {value};
		
		Cursor c = db.query(table, null, where, whereArg, null, null, null);
		
		try {
			if (c.moveToFirst()) {
				for (FormDataManager.FormDataPair dataPair : dataMap) {
					String colValue = c.getString(c.getColumnIndex(dataPair.getColumnName()));
					setDataToView(dataPair.getDataView(), colValue);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Set the data to the views
	 */
	private static void setDataToView(View view, String data) {
		// Spinner and RadioGroup are tested first, and EditText before the fallback, which casts
		// any other view to TextView.
		if (view instanceof Spinner) setSpinnerData(view, data);
		else if (view instanceof RadioGroup) setRadioGroupData(view, data);
		else if (view instanceof EditText) setEditTextViewData(view, data);
		else setTextViewData(view, data);
	}

	private static void setEditTextViewData(View view, String data) {
		((EditText)view).setText(data);
	}
	
	private static void setTextViewData(View view, String data) {
		((TextView)view).setText(data);
	}

	private static void setRadioGroupData(View view, String data) {
		RadioGroup radioGroup = (RadioGroup)view;
		
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Every child must be a RadioButton; the first whose text equals data is checked, and
			// with no match nothing changes.
			RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
			
			if (rb.getText().equals(data)) {
				rb.setChecked(true);
				break;
			}
		}
	}

	private static void setSpinnerData(View view, String data) {
		Spinner spinner = (Spinner)view;
		
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// The first adapter item equal to data is selected; without one, the selection is left
			// as it was.
			if (spinner.getAdapter().getItem(i).equals(data))  {
				spinner.setSelection(i);
				break;
			}
		}	
	}
	
}
