/*
 * Titleless dialog themed with HomeAddDialogTheme that shows the update_checker layout, the same
 * layout ShortcutHelperActivity shows while restarting.
 */
package com.quadania.preferences.updater;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;

import com.sonyericsson.xhome.R;

public final class UpdateCheckerDialog extends Dialog {

	public UpdateCheckerDialog(Context context) {
		super(context, R.style.HomeAddDialogTheme);

		// Must come before setContentView, which fixes the window's features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.update_checker, null));
	}
}
