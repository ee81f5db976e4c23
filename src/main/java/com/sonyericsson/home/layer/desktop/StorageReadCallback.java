/*
 * When storage finishes reading its root, queues a ModelInitializer, built from this callback and
 * that root, on the controller's internal store via runWhenReady.
 */
package com.sonyericsson.home.layer.desktop;

import android.content.Context;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

final class StorageReadCallback implements Storage.OnReadCompletedCallback {

	@Override
	public final void onRootRead(final Root root) {
		owner.internalStore.runWhenReady(new ModelInitializer(this, root));
	}

	StorageReadCallback(final DesktopController ctrl, final Context ctx) {
		owner = ctrl;
		context = ctx;
	}

	final Context context;
	final DesktopController owner;
}
