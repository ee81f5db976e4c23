/*
 * Asks whether to unlock the desktop and calls HomeScreenSettings.setDesktopLocked(false) only
 * when the yes button is pressed. The no button has no listener and just closes the dialog, as do
 * the menu key, back and touches outside.
 */
package com.quadania.preferences.homeadd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

public final class UnlockDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public UnlockDialog(Context context) {
		super(context);
		this.setMessage(context.getString(R.string.preferences_unlock_desktop_question));
		this.setTitle(R.string.apptray_more_menu_item_txt_unlock_desktop);
		this.setIcon(R.drawable.appicon_lock_desktop);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.setButton(-1, context.getString(android.R.string.yes), this);
		this.setButton(-2, context.getString(android.R.string.no), (DialogInterface.OnClickListener) null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the yes button is registered with this listener, and this check keeps any other
		// button from unlocking.
		if (which == DialogInterface.BUTTON_POSITIVE) {
                HomeScreenSettings.setDesktopLocked(false);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			dismiss();
		return super.onKeyUp(keyCode, event);
	}
}
