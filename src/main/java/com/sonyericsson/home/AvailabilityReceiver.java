/*
 * Relays external-storage availability broadcasts to the shared PackageRegistry. When apps on
 * external storage become available or unavailable, the changed package names in the broadcast
 * extras are passed on as one batch.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.home.iconcache.PackageRegistry;

public class AvailabilityReceiver extends BroadcastReceiver {
	
	private PackageRegistry packageRegistry;
	
	public AvailabilityReceiver(PackageRegistry packageRegistry) {
		this.packageRegistry = packageRegistry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The two action checks are independent, but a broadcast carries one action, so at most
		// one branch runs.
		if(intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
			final Bundle extras = intent.getExtras();
			final String[] packages = extras.getStringArray(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			
			// A broadcast without the changed-package list is dropped, so the registry never
			// receives a null array.
			if(packages != null) {
				packageRegistry.notifyPackagesAvailable(packages);
			}
		}
		
		if(intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
			final Bundle extras = intent.getExtras();
			final String[] packages = extras.getStringArray(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			
			if(packages != null) {
				packageRegistry.notifyPackagesUnavailable(packages);
			}
		}
	}
}
