package com.sonyericsson.home.statistics;

import com.sonyericsson.home.data.ActivityInfo;

/**
 * Holds usage statistics for an activity.
 *
 */
public class ActivityStats {

    /**
     * These fields are package-private because ActivityStatsFactory reads and writes them directly
     * when persisting.
     */
    ActivityInfo info;
    long installTime;
    long lastStartedTime;
    int apptrayStartCount;
    int desktopStartCount;
    int fixedItemStartCount;
    int folderStartCount;

    /**
     * Creates a new object for holding statistics for an activity.
     *
     * @param info The original ActivityInfo that this data object was created for.
     */
    public ActivityStats(ActivityInfo info) {
        super();
        this.info = info;
    }

    /**
     * Gets the {@code ActivityInfo} that this data object was created from.
     * @return the ActivityInfo, or {@code null}.
     * @see ActivityInfo
     */
    public final ActivityInfo getInfo() {
        return info;
    }

    /**
     * Records that an activity has been started.
     *
     * @param startLocation where the activity was started: 2 for the desktop,
     *            4 for the fixed items, 8 for a folder, anything else for
     *            the apptray.
     * @param startTime the system time at which the activity was started, that
     *            is {@code System.currentTimeMillis()}.
     */
    public final void recordStart(int startLocation, long startTime) {
        // Locations match exactly. A combined value such as 6 (2 and 4) falls to the default and
        // counts as an apptray start.
        switch (startLocation) {
            case 2:
                desktopStartCount++;
                break;
            case 4:
                fixedItemStartCount++;
                break;
            case 8:
                folderStartCount++;
                break;
            default:
                apptrayStartCount++;
                break;
        }
        // Overwritten on every start, even if startTime is older than the stored value.
        lastStartedTime = startTime;
    }

    /**
     * Sets the time when the activity was installed. This time can be read
     * through the {@code getInstallTime} method.
     *
     * @param time the time of the installation.
     */
    public final void setInstallTime(long time) {
        installTime = time;
    }

    /**
     * Gets the time when the activity was installed. This time can be set
     * previously using the {@code setInstallTime} method.
     *
     * @return the time of the installation, or {@code 0} if no time was present
     *         or it was set to {@code 0}.
     */
    public final long getInstallTime() {
        return installTime;
    }

    /**
     * Gets the time of the last start recorded by {@code recordStart}.
     *
     * @return the time of the last start, or {@code 0} if the activity was never started.
     */
    public final long getLastLaunchTime() {
        return lastStartedTime;
    }

    /**
     * Gets how many times the activity has been started, regardless of location
     * for example, desktop, fixed items or apptray.
     *
     * @return the number of times the activity has been started.
     */
    public final int getLaunchCount() {
        // Sum of the four location counters, e.g. 3 apptray + 2 desktop + 0 fixed + 1 folder = 6.
        return apptrayStartCount + 0 + desktopStartCount + fixedItemStartCount + folderStartCount;
    }
}
