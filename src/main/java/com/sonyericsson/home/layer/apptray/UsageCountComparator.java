/*
 * Orders activities by descending launch count, read for each activity from the statistics
 * manager.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.statistics.StatisticsManager;

import java.util.Comparator;

final class UsageCountComparator implements Comparator {

	UsageCountComparator(final AppTrayController ctrl,
					final StatisticsManager app) {
		owner = ctrl;
		usageStatistics = app;
	}

	@Override
	public final int compare(final Object first, final Object second) {
		final ActivityInfo firstApp;
		final ActivityInfo secondApp;

		firstApp = (ActivityInfo)first;
		secondApp = (ActivityInfo)second;
		// Subtracting first from second puts the more-launched app first: first with 10 launches
		// and second with 3 gives 3 - 10 = -7, so first sorts earlier.
		return usageStatistics.getOrAddStats(secondApp).getLaunchCount()
						- usageStatistics.getOrAddStats(firstApp).getLaunchCount();

	}

	final StatisticsManager usageStatistics;
	final AppTrayController owner;

}
