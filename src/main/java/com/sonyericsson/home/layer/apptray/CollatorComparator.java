/*
 * Orders activities by the labels of their icon cache entries. It uses a Collator for the default
 * locale, so labels sort by language rules rather than by raw character codes.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.iconcache.IconCache;

import java.text.Collator;
import java.util.Comparator;

final class CollatorComparator implements Comparator {

	@Override
	public final int compare(final Object first, final Object second) {
		final ActivityInfo firstApp, secondApp;

		firstApp = (ActivityInfo)first;
		secondApp = (ActivityInfo)second;
		return myCollator.compare(
					appInfoProvider.getEntry(firstApp).label,
					appInfoProvider.getEntry(secondApp).label);
	}

	CollatorComparator(final AppTrayController ctrl, final IconCache provider) {
		owner = ctrl;
		appInfoProvider = provider;
		// Created once per comparator and reused for every comparison.
		myCollator = Collator.getInstance();
	}

	final IconCache appInfoProvider;

	private final Collator myCollator;
	final AppTrayController owner;
}
