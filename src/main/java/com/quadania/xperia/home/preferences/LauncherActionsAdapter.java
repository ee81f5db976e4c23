/*
 * Builds the rows of LauncherActions: one row per entry in owner.shortcutIcons, each pairing that
 * icon with a label from the actions2 string array.
 */
package com.quadania.xperia.home.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

final class LauncherActionsAdapter extends BaseAdapter {
	final LauncherActions owner;

	LauncherActionsAdapter(final LauncherActions owner) {
		this.owner = owner;
	}

    @Override
    public final int getCount() {
		return owner.shortcutIcons.length;
	}

    @Override
    public final Object getItem(int position) {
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
			view = LayoutInflater.from(owner).inflate(R.layout.dialog_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);

		TextView textView = (TextView) view.findViewById(R.id.icon_label);
        // The label index is one above the position, matching the Action number
        // LauncherActions.onListItemClick sends; row 2, for example, shows actions2[3].
        String[] locations1 = owner.getResources().getStringArray(R.array.actions2);

		textView.setText(locations1[position + 1]);
		imageView.setImageResource(owner.shortcutIcons[position]);
		return view;
	}

}
