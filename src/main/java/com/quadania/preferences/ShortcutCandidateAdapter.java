/*
 * Supplies rows for ShortcutPreferenceHandler's dialog of shortcut creators. It reads the
 * handler's activities list, PackageManager and density on each call, so the rows track the
 * handler's sorted list.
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

final class ShortcutCandidateAdapter extends BaseAdapter {
final ShortcutPreferenceHandler owner;

ShortcutCandidateAdapter(ShortcutPreferenceHandler parent) {
	owner = parent;
}

public final int getCount() {
	return owner.activities.size();
}

/**
 * Items are plain positions, which the handler's click listener uses to index activities.
 */
public final Object getItem(int paramInt) {
	return Integer.valueOf(paramInt);
}

public final long getItemId(int paramInt) {
	return paramInt;
}

/**
 * Inflates only when no view is passed in for reuse, then resizes the icon to 68 dp every time:
 * density 2.0 gives 136 by 136 pixels, and fractional results are truncated. The icon's layout
 * params must be LinearLayout params.
 */
public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
	if (paramView == null) {
		LayoutInflater localLayoutInflater = LayoutInflater.from(owner.preferences);
		paramView = localLayoutInflater.inflate(R.layout.dialog_item, null);
	}
	ImageView localImageView = (ImageView) paramView.findViewById(R.id.icon_image);
	((LinearLayout.LayoutParams) (localImageView.getLayoutParams())).width = (int) (68.0F * owner.density);
	((LinearLayout.LayoutParams) (localImageView.getLayoutParams())).height = (int) (68.0F * owner.density);
	TextView localTextView = (TextView) paramView.findViewById(R.id.icon_label);
	localImageView.setImageDrawable(((ResolveInfo) owner.activities.get(paramInt)).loadIcon(owner.packageManager));
	localTextView.setText(((ResolveInfo) owner.activities.get(paramInt)).loadLabel(owner.packageManager).toString());
	return paramView;
}
}
