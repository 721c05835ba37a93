package lib.pn.android.core.util.form;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;

class FormWriter {

	static void write(SQLiteDatabase db, String table, ArrayList<FormDataManager.FormDataPair> dataMap) {
		ContentValues values = new ContentValues();
		
		for (FormDataManager.FormDataPair dataPair : dataMap) {
			values.put(dataPair.getColumnName(), getDataFromView(dataPair.getDataView()));
			Log.d("Form Writer", "Writing " + dataPair.getColumnName() + " = " + getDataFromView(dataPair.getDataView()));
		}
		
		// Every save inserts a new row and never updates an existing one.
		db.insert(table, null, values);
	}
	
	/**
	 * Get the data from the view 
	 */
	private static String getDataFromView(View view) {
		// Any view that is not a Spinner or RadioGroup is treated as an EditText, and other types
		// fail the cast.
		if (view instanceof Spinner) return getSpinnerData(view);
		else if (view instanceof RadioGroup) return getRadioGroupData(view);
		else return getEditTextData(view);
	}

	/**
	 * Get the data from the form view
	 */
	private static String getEditTextData(View view) {
		return ((EditText)view).getText().toString();
	}

	/**
	 * Get the data from the radio group 
	 */
	private static String getRadioGroupData(View view) {
		RadioGroup radioGroup = (RadioGroup)view;
		
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Every child of the group must be a RadioButton, or the cast fails.
			RadioButton rb = (RadioButton)radioGroup.getChildAt(i);

			if (rb.isChecked()) {
				return rb.getText().toString();
			}
		}
		
		// If no button is checked, null is stored for that column.
		return null;
	}

	/**
	 * Get the data from the spinner 
	 */
	private static String getSpinnerData(View view) {
		Spinner spinner = (Spinner)view;
		Object selectedItem = spinner.getSelectedItem();

		// Stores the selected item's toString, which is the text the reader later matches against
		// adapter items. With nothing selected, null is stored, as for a radio group.
		return (selectedItem == null) ? null : selectedItem.toString();
	}	

}
