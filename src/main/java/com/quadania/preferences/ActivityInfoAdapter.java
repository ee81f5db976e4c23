/*
 * Feeds the rows of PackageShortcutPicker's chooser dialog. It reads the owner's activities list
 * afresh on every call, so the count and the rows follow that list. Each row shows the entry's
 * icon and label, loaded through the given PackageManager. Positions serve as both item values and
 * ids, matching the index the dialog's click handler uses.
 */
package com.quadania.preferences;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class ActivityInfoAdapter extends BaseAdapter {
final PackageShortcutPicker owner;
private final PackageManager packageManager;

ActivityInfoAdapter(PackageShortcutPicker parent, PackageManager pm) {
	owner = parent;
	packageManager = pm;
}

public final int getCount() {
	return owner.activities.size();
}

/**
 * Returns the position itself, not the ActivityInfo; callers use it to index owner.activities.
 */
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
	ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
	TextView appLabel = (TextView) view.findViewById(R.id.icon_label);
	appIcon.setImageDrawable(((ActivityInfo)owner.activities.get(pos)).loadIcon(packageManager));
	appLabel.setText(((ActivityInfo)owner.activities.get(pos)).loadLabel(packageManager).toString());
	return view;
}
}
