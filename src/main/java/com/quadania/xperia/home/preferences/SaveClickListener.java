/*
 * Save handler for HiddenApps that rebuilds owner.hiddenList from the checked state of each entry.
 * When the result differs from the list read at start, it commits it, clears the stored app tray
 * and sends a command through AppHelper before leaving.
 */
package com.quadania.xperia.home.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.quadania.app.AppHelper;
import com.sonyericsson.storage.Storage;

final class SaveClickListener implements View.OnClickListener {
	final HiddenApps owner;
	
	SaveClickListener(HiddenApps owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		for (int i = 0; i < owner.resolvedActivities.size(); i++) {
			boolean appVisible = owner.appEntries[i].isChecked();
			String className = owner.appEntries[i].getClassName();
			// Whole '|'-separated names only, so a class name that prefixes another does not match
			String marked = "|" + owner.hiddenList + "|";
			if (appVisible) {
				if (!marked.contains("|" + className + "|"))
					owner.hiddenList = owner.hiddenList + "|" + className;
			} else {
				if (marked.contains("|" + className + "|")) {
					marked = marked.replace("|" + className + "|", "|");
					// Removing b from "a|b|c" gives "|a|c|" and then "a|c"; removing the only
					// entry "a" leaves "|", and Math.max keeps substring(1, 1) valid, giving "".
					owner.hiddenList = marked.substring(1, Math.max(1, marked.length() - 1));
				}
			}
		}

		// An unchanged list skips both the write and the tray reset.
		if (!owner.savedHiddenList.equals(owner.hiddenList)) {
			Context context = view.getContext();
			SharedPreferences settings = context.getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("hiddenActivities", owner.hiddenList);
			editor.commit();
			// The stored app tray keeps every installed app, hidden or not, so it is dropped and
			// rebuilt from the visible apps when the launcher starts again (as for a new tray grid)
			Storage.deleteRoot(context, "apptray");
			AppHelper.sendCommand(context, "__");
			owner.onBackPressed();
		} else {
			owner.onBackPressed();		
		}
	}

}
