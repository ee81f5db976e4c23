/*
 * Maps the range min to max onto a seek bar of 0 to max - min, adding min back whenever the
 * progress is read. Each time the dialog opens, onBindDialogView reloads the stored int and places
 * the bar. onProgressChanged keeps the text above the bar current, and a positive close that the
 * listener accepts stores the new int.
 */
package com.quadania.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that stores an int, picked with a seek bar in a dialog, and passes an Integer to
 * its change listener. Used for the number of homescreens, label text sizes (tenths of sp) and
 * the app tray opacity (percent).
 * Plain XML attributes (no namespace): min (default 0), max (default 100) and scale, the divisor
 * for the value shown while dragging (default 1; 10 for tenths). android:defaultValue may be an
 * integer or an @integer reference.
 */
public class IntSeekBarPreference extends android.preference.DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int min;
	private final int max;
	private final int scale;
	private int value;
	private SeekBar seekBar;
	private TextView valueText;

	public IntSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs.getAttributeIntValue(null, "min", 0);
		max = attrs.getAttributeIntValue(null, "max", 100);
		// Kept at 1 or more so showValue never divides by zero or a negative number.
		scale = Math.max(1, attrs.getAttributeIntValue(null, "scale", 1));
		value = min;
	}

	public int getValue() {
		return value;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Integer.valueOf(a.getInt(index, min));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			value = getPersistedInt(value);
		} else {
			value = ((Integer) defaultValue).intValue();
		}
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		int padding = (int) (16f * context.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		valueText.setTextAppearance(context, android.R.style.TextAppearance_Large);
		layout.addView(valueText);
		seekBar = new SeekBar(context);
		seekBar.setMax(max - min);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		value = getPersistedInt(value);
		seekBar.setOnSeekBarChangeListener(this);
		// A stored value outside the range is clamped: with min 2, max 7 and 9 stored, the
		// progress becomes 5 and 7 is shown.
		seekBar.setProgress(Math.min(max, Math.max(min, value)) - min);
		// Called directly because setProgress fires no change event when the progress does not
		// change, for example when it is already 0.
		showValue(seekBar.getProgress() + min);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Only values from min to max can result here, whatever was stored before.
			int newValue = seekBar.getProgress() + min;
			if (callChangeListener(Integer.valueOf(newValue))) {
				value = newValue;
				persistInt(newValue);
			}
		}
	}

	private void showValue(int shown) {
		// With scale 10, a value of 135 is shown as 13.5; with scale 1 it is shown as the plain
		// int.
		valueText.setText(scale == 1 ? String.valueOf(shown) : String.valueOf(shown / (float) scale));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		showValue(progress + min);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
