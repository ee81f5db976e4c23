/*
 * Adapter for the preferences spinner, built from parallel arrays of label and icon resource ids.
 * The closed spinner shows only the uppercased label, while each drop-down row shows the icon
 * beside it.
 */
package com.quadania.xperia.home.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class PreferencesSpinnerAdapter extends BaseAdapter {
	final Preferences owner;
	private final int[] labels;
	private final int[] icons;

	PreferencesSpinnerAdapter(Preferences owner, int[] labels, int[] icons) {
		this.owner = owner;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public final int getCount() {
		// The count comes from labels alone, so icons needs at least as many entries.
		return labels.length;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(owner).inflate(R.layout.spinner_item, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		ImageView iv = (ImageView) view.findViewById(R.id.icon_image);
		iv.setImageDrawable(owner.getResources().getDrawable(icons[position]));
		tv.setText(owner.getResources().getString(labels[position]).toUpperCase());
		return view;
	}

	@Override
	public final Object getItem(int position) {
		// The item is the label text as stored, not uppercased like the shown rows.
		return owner.getResources().getString(labels[position]);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(owner).inflate(android.R.layout.simple_spinner_item, null);
		}
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		tv.setText(owner.getResources().getString(labels[position]).toUpperCase());
		return view;
	}
}
