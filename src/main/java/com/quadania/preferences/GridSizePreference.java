/*
 * Dialog preference that edits two ints at once. The constructor fixes the pickers' range and
 * works out the columns key and default, and onGetDefaultValue records the default rows. Each time
 * the dialog opens, onBindDialogView loads both stored values, or their defaults, into the
 * pickers. A positive close commits both and then notifies the listener.
 */
package com.quadania.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A grid size (rows x columns) picked with two number pickers. The preference's own key holds the
 * rows; the columns go to a second int key, given by the plain attribute colsKey, else the key
 * with "Rows" replaced by "Cols" (numDesktopRows_int and numDesktopCols_int). Both ints are
 * stored before the change listener runs, since the settings screen reads the grid back from the
 * preferences there; the listener gets the rows as an Integer.
 * Plain attributes (no namespace): min (default 1), max (default 10), defaultCols (integer or
 * @integer reference, default 4). android:defaultValue gives the rows shown while none is stored.
 */
public class GridSizePreference extends android.preference.DialogPreference {
	private final int min;
	private final int max;
	private final String colsKey;
	private final int defaultCols;
	private int defaultRows = 4;
	private NumberPicker rowsPicker;
	private NumberPicker colsPicker;

	public GridSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs.getAttributeIntValue(null, "min", 1);
		max = attrs.getAttributeIntValue(null, "max", 10);
		String cols = attrs.getAttributeValue(null, "colsKey");
		// Example: the key numDesktopRows_int with no colsKey attribute gives numDesktopCols_int.
		colsKey = cols != null ? cols : getKey().replace("Rows", "Cols");
		int colsResId = attrs.getAttributeResourceValue(null, "defaultCols", 0);
		// A resource reference is tried first; getAttributeResourceValue gives 0 for a plain
		// integer, and only then is the value read as an int.
		defaultCols = colsResId != 0 ? context.getResources().getInteger(colsResId) : attrs.getAttributeIntValue(null, "defaultCols", 4);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Only called when android:defaultValue is given; otherwise the field keeps 4.
		defaultRows = a.getInt(index, defaultRows);
		return Integer.valueOf(defaultRows);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Nothing is written here: while unset, the readers fall back to their own defaults.
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		rowsPicker = new NumberPicker(context);
		rowsPicker.setMinValue(min);
		rowsPicker.setMaxValue(max);
		layout.addView(rowsPicker);
		TextView times = new TextView(context);
		times.setText(" x ");
		times.setTextAppearance(context, android.R.style.TextAppearance_Large);
		layout.addView(times);
		colsPicker = new NumberPicker(context);
		colsPicker.setMinValue(min);
		colsPicker.setMaxValue(max);
		layout.addView(colsPicker);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		SharedPreferences prefs = getSharedPreferences();
		// Unset keys show the defaults: with nothing stored and no attributes, the dialog opens at
		// 4 x 4.
		rowsPicker.setValue(prefs.getInt(getKey(), defaultRows));
		colsPicker.setValue(prefs.getInt(colsKey, defaultCols));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int rows = rowsPicker.getValue();
			int cols = colsPicker.getValue();
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt(getKey(), rows);
			editor.putInt(colsKey, cols);
			// commit writes both ints before returning, so a listener that reads the grid from the
			// preferences sees the new rows and columns. The listener's return value is not
			// checked: the values are stored either way.
			editor.commit();
			callChangeListener(Integer.valueOf(rows));
		}
	}
}
