/*
 * Feeds the MenuDialog grid. Each cell shows the icon and label found at the same index in the
 * dialog's itemIcons and itemLabels arrays. The cell count comes from itemLabels alone, so both
 * arrays must stay the same length and in the order that MenuDialog.onItemClick switches on.
 */
package com.quadania.preferences.homeadd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

import java.util.List;

final class HomeAddAdapter extends BaseAdapter {

	final MenuDialog dialog;

	HomeAddAdapter(final MenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		return dialog.itemLabels.length;
	}

	@Override
	public final Object getItem(int position) {
		// The boxed position is the item; MenuDialog acts only on the position passed to
		// onItemClick.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_home_add_icon, null);
		// Bound on every call, so a recycled cell gets this item's icon and label
		{
			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			TextView label = (TextView) view.findViewById(R.id.icon_label);

			icon.setImageResource(dialog.itemIcons[position]);
			label.setText(dialog.itemLabels[position]);
			// Cell 5 swaps the packaged drawable for the icon of the first activity answering
			// ACTION_SETTINGS; when none resolves, itemIcons[5] stays.
			if (position == 5) {
				// system settings
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				PackageManager pm = dialog.context.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
				if (activities.size() > 0) {
					icon.setImageDrawable(activities.get(0).loadIcon(pm));
				}
			}
		}
		return view;
	}
}
