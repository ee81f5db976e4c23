/*
 * Relays sync notifications to the controller's app list sync listener; a removal is also passed
 * to the controller's callbacks when they are set. Both methods return true.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

final class AppTraySyncListener implements SyncHelper.Syncable {

	final AppTrayController om;

	AppTraySyncListener(final AppTrayController ctrl) {
		om = ctrl;
	}

	@Override
	public boolean onInfoAdded(final Info info) {
		// Added infos must be ActivityInfo, or this cast throws ClassCastException.
		ActivityInfo activityInfo = (ActivityInfo)info;
		om.appList.getSyncListener().onInfoAdded(activityInfo);
		return true;
	}

	@Override
	public boolean onInfoRemoved(final Info info) {
		om.appList.getSyncListener().onInfoRemoved(info);
		if (om.callbacks != null) {
			om.callbacks.removeItem(info);
		}
		return true;
	}
}
