/*
 * Keeps AppEntry objects in insertion order and builds a horizontal row for each: icon, label
 * stretched over the free width, and check box. getView reuses a passed-in row and fills it from
 * the entry at that position. It also gives the row a click listener that flips the entry's
 * checked flag and the box together, so the entries always carry the user's choices.
 */
package com.quadania.preferences;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the hidden-apps list: icon, label and a check box that shows whether the entry is
 * hidden. A tap anywhere on the row toggles it. Entries may be added from a background thread
 * before the adapter is attached, so the constructor touches no views; rows are built in code.
 */
public final class AppEntryAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<AppEntry> entries = new ArrayList<AppEntry>();

	public AppEntryAdapter(Context context) {
		this.context = context;
	}

	public void addEntry(AppEntry entry) {
		entries.add(entry);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; entries are only ever appended, so a position keeps naming the
		// same entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			float density = context.getResources().getDisplayMetrics().density;
			// Density-independent sizes become pixels with rounding: at density 1.33, 48 × 1.33 =
			// 63.84, plus 0.5 gives 64 where plain truncation would give 63.
			int iconSize = (int) (48f * density + 0.5f);
			int padding = (int) (8f * density + 0.5f);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			ImageView icon = new ImageView(context);
			row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			TextView label = new TextView(context);
			label.setPadding(padding, 0, padding, 0);
			label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			CheckBox check = new CheckBox(context);
			// The box neither takes focus nor handles clicks, so a tap on it reaches the row's
			// listener; otherwise the box would toggle on its own and the entry would not follow.
			check.setFocusable(false);
			check.setClickable(false);
			row.addView(check, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		final AppEntry entry = entries.get(position);
		// Children are found by index, so the order set up above must be kept: icon 0, label 1,
		// check box 2.
		final CheckBox check = (CheckBox) row.getChildAt(2);
		((ImageView) row.getChildAt(0)).setImageDrawable(entry.getIcon());
		((TextView) row.getChildAt(1)).setText(entry.getLabel());
		check.setChecked(entry.isChecked());
		// A new listener is set on every bind because a recycled row must now flip this position's
		// entry, not the one it showed before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entry.setChecked(!entry.isChecked());
				check.setChecked(entry.isChecked());
			}
		});
		return row;
	}
}
