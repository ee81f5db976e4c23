/*
 * Supplies the three fixed rows of WidgetPickerDialog's add menu, each a drawable and a string
 * resource chosen by position. The order must match the dialog's click switch, where row 0 starts
 * widget picking and rows 1 and 2 open other dialogs.
 */
package com.quadania.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class WidgetPickerAdapter extends BaseAdapter {
	final WidgetPickerDialog owner;

	WidgetPickerAdapter (WidgetPickerDialog parent) {
		owner = parent;
	}

	/**
	 * Fixed at three, so getView is only asked for positions 0 to 2 and its final return is not
	 * reached.
	 */
	public final int getCount() {
		return 3;
	}

	public final Object getItem(int paramInt) {
		return Integer.valueOf(paramInt);
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	/**
	 * Views are inflated once and then reused; each case overwrites both icon and label, so a
	 * reused row never keeps another row's content.
	 */
	public final View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater localLayoutInflater = LayoutInflater.from(owner.activity);
			view = localLayoutInflater.inflate(R.layout.dialog_item, null);
		}
		ImageView appIcon = (ImageView)view.findViewById(R.id.icon_image);
		TextView appLabel = (TextView)view.findViewById(R.id.icon_label);
		switch (pos) {
		case 0:
			appIcon.setImageResource(R.drawable.appicon);
			appLabel.setText(R.string.homeadd_add_widget_application_name_txt);
			return view;
		case 1:
			appIcon.setImageResource(R.drawable.home_add_shortcut);
			appLabel.setText(R.string.homeadd_shortcut_title);
			return view;
		case 2:
			appIcon.setImageResource(R.drawable.ic_launcher_application);
			appLabel.setText(R.string.homeadd_applications_title);
			return view;
		}
		return view;
	}
}
