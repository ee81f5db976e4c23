/*
 * Translates package broadcasts into PackageRegistry calls. The package name comes from the
 * intent's package: URI, and the replacing extra separates updates from fresh installs and real
 * removals.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.home.iconcache.PackageRegistry;

public class PackageReceiver extends BroadcastReceiver {
	
	private final PackageRegistry packageRegistry;
	
	public PackageReceiver(PackageRegistry packageRegistry) {
		this.packageRegistry = packageRegistry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        final String pkgname = intent.getData().getSchemeSpecificPart();
        final String action = intent.getAction();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // An app update arrives as REMOVED and then ADDED, both with replacing set. The ADDED half
        // is reported as a change and the REMOVED half is ignored, so an updated app is never
        // dropped from the registry.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) {
            	packageRegistry.notifyPackageAdded(pkgname);
            } else {
            	packageRegistry.notifyPackageChanged(pkgname);
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
        	packageRegistry.notifyPackageChanged(pkgname);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
            	packageRegistry.notifyPackageRemoved(pkgname);
            }
        }
	}
}
