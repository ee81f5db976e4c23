/*
 * Builds rows for ShortcutPicker's dialog from the picker's shortcuts list, whose first slot is a
 * null placeholder. Position 0 draws a fixed folder icon and the applications title. Every other
 * position draws its ResolveInfo's icon and label. The count includes the placeholder, so n
 * shortcut creators give n + 1 rows.
 */
package com.quadania.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class ShortcutListAdapter extends BaseAdapter {
	final ShortcutPicker owner;
	private final PackageManager packageManager;

	ShortcutListAdapter(ShortcutPicker parent, PackageManager pm) {
		owner = parent;
		packageManager = pm;
	}

	public final int getCount() {
		return owner.shortcuts.size();
	}

	public final Object getItem(int paramInt) {
		return Integer.valueOf(paramInt);
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater localLayoutInflater = LayoutInflater.from(owner.activity);
			view = localLayoutInflater.inflate(R.layout.dialog_item, null);
		}
		// The icon is forced to 68 dp on each call, truncated to whole pixels; density 0.75 gives
		// 51 by 51.
		ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
		((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).width = (int) (68f * owner.density);
		((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).height = (int) (68f * owner.density);
		TextView appLabel = (TextView) view.findViewById(R.id.icon_label);
		// Reading shortcuts.get(0) would yield null, so the placeholder row must never reach the
		// ResolveInfo branch.
		if (pos != 0) {
			appIcon.setImageDrawable(((ResolveInfo) owner.shortcuts.get(pos)).loadIcon(packageManager));
			appLabel.setText(((ResolveInfo) owner.shortcuts.get(pos)).loadLabel(packageManager).toString());
		} else {
			appIcon.setImageResource(R.drawable.appfolder);
			appLabel.setText(owner.activity.getString(R.string.homeadd_applications_title));
		}
		return view;
	}
}
