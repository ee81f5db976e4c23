/*
 * Supplies rows for ShortcutPickerDialog's app list. The count and the entries come from the
 * picker's apps list, read on each call. Each row shows a ResolveInfo's icon and label, loaded
 * through the picker's PackageManager.
 */
package com.quadania.preferences;

import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class ScaledAppAdapter extends BaseAdapter {
	final ShortcutPickerDialog picker;

	ScaledAppAdapter (ShortcutPickerDialog parent) {
		picker = parent;
	}

	public final int getCount() {
		return picker.apps.size();
	}

	public final Object getItem (int pos) {
		return pos;
	}

	public final long getItemId (int pos) {
		return pos;
	}
	
	/**
	 * Icon size is set on every call, recycled views included, to 68 density-independent pixels
	 * truncated to whole pixels: density 1.5 gives 102 and density 1.33 gives 90. The cast assumes
	 * the icon sits in a LinearLayout inside dialog_item.
	 */
	public final View getView (int pos, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater factory = LayoutInflater.from (picker.preferences);
			v = factory.inflate (R.layout.dialog_item, null);
		}
		ImageView appIcon = (ImageView) v.findViewById (R.id.icon_image);
		((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).width = (int) (68f * picker.density);
		((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).height = (int) (68f * picker.density);
		TextView appLabel = (TextView) v.findViewById (R.id.icon_label);
		appIcon.setImageDrawable (((ResolveInfo) picker.apps.get(pos)).loadIcon(picker.packageManager));
		appLabel.setText (((ResolveInfo) picker.apps.get(pos)).loadLabel(picker.packageManager).toString());
		return v;
	}
}
