package com.quadania.xperia.home.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.quadania.app.AppHelper;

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
			if (appVisible) {
				if (!owner.hiddenList.contains(className))
					owner.hiddenList = owner.hiddenList + "|" + className;
			} else {
				if (owner.hiddenList.contains(className)) {
					owner.hiddenList = owner.hiddenList.replace("|" + className, "");
					owner.hiddenList = owner.hiddenList.replace(className, "");
				}
			}
		}

		if (!owner.savedHiddenList.equals(owner.hiddenList)) {
			Context context = view.getContext();
			SharedPreferences settings = context.getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("hiddenActivities", owner.hiddenList);
			editor.commit();
			AppHelper.sendCommand(context, "__");
			owner.onBackPressed();
		} else {
			owner.onBackPressed();		
		}
	}

}
