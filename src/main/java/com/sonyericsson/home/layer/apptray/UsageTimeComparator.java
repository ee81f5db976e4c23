/*
 * Reads each activity's install time through the statistics manager and compares second against
 * first, which yields a descending order.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.statistics.StatisticsManager;

import java.util.Comparator;

/**
 * Sorts the most recently installed activities first.
 */
final class UsageTimeComparator implements Comparator {

	UsageTimeComparator(final AppTrayController ctrl, final StatisticsManager app) {
		owner = ctrl;
		usageStatistics = app;
	}

	@Override
	public final int compare(final Object first, final Object second) {
		final ActivityInfo firstApp, secondApp;
		final long delta;

		firstApp = (ActivityInfo)first;
		secondApp = (ActivityInfo)second;
		delta = usageStatistics.getOrAddStats(secondApp).getInstallTime()
			- usageStatistics.getOrAddStats(firstApp).getInstallTime();

		// The long difference is reduced to its sign rather than cast to int, which could drop
		// high bits and flip the sign. First at 100 and second at 250 gives delta 150 and result
		// 1, so second sorts earlier.
		return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
	}

	final StatisticsManager usageStatistics;
	final AppTrayController owner;
}
