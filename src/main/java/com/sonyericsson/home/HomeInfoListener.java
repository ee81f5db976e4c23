/*
 * Adapts InfoChangeListener to a HomeActivity: each changed Info item is passed, together with the
 * activity, to HomeActivity.dispatchInfo.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.InfoChangeListener;

final class HomeInfoListener implements InfoChangeListener {
	final HomeActivity activity;

	HomeInfoListener(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInfoChanged(final Info item) {
		HomeActivity.dispatchInfo(activity, item);
	}
}
