/*
 * Dialog preference for one ARGB colour. onBindDialogView loads the stored int into four seek bars
 * of range 0 to 255, one per channel. Each move of a bar rebuilds the colour through pickedColor
 * and repaints the preview. Only a positive close that the change listener accepts stores the new
 * int.
 */
package com.quadania.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour stored as an ARGB int (the dock background colour filter; 0 = no filter), picked with
 * alpha, red, green and blue seek bars over a preview. The change listener gets an Integer.
 */
public class ColorPreference extends android.preference.DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String[] CHANNELS = { "A", "R", "G", "B" };

	private int value;
	private final SeekBar[] bars = new SeekBar[4];
	private View preview;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Integer.valueOf(a.getInt(index, 0));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// While nothing is stored, getPersistedInt returns the current value, which is 0 before
		// any default was applied.
		value = restorePersistedValue ? getPersistedInt(value) : ((Integer) defaultValue).intValue();
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16f * density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48f * density + 0.5f)));
		for (int i = 0; i < 4; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView label = new TextView(context);
			label.setText(CHANNELS[i]);
			label.setMinWidth(padding * 2);
			row.addView(label);
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			layout.addView(row);
		}
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Read again on every opening, so a cancelled edit leaves no trace in the bars the next
		// time.
		value = getPersistedInt(value);
		// Splits the int into channels, for example 0x80FF0000 gives alpha 128, red 255, green 0
		// and blue 0.
		int[] channels = { Color.alpha(value), Color.red(value), Color.green(value), Color.blue(value) };
		for (int i = 0; i < 4; i++) {
			bars[i].setProgress(channels[i]);
			// Each listener is set after its bar's progress, so binding does not repaint the
			// preview; the line below does that once, from value.
			bars[i].setOnSeekBarChangeListener(this);
		}
		preview.setBackgroundColor(value);
	}

	private int pickedColor() {
		// Bars are read in index order alpha, red, green, blue, matching CHANNELS and the split in
		// onBindDialogView.
		return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int newValue = pickedColor();
			// A listener that returns false leaves both the field and the stored int unchanged.
			if (callChangeListener(Integer.valueOf(newValue))) {
				value = newValue;
				persistInt(newValue);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		preview.setBackgroundColor(pickedColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
