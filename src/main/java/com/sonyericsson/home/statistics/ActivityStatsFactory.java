/*
 * Converts ActivityStats objects to and from storage Nodes. createNode writes the two timestamps
 * and the four start counters under the string keys below, and stores the activity's ActivityInfo
 * as a child node keyed by ActivityInfo.class. createObject reads the same keys back, so both
 * methods must use matching keys.
 */
package com.sonyericsson.home.statistics;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * Factory class for ActivityStats objects.
 *
 */
public final class ActivityStatsFactory extends NodeFactory {

    /**
     * These key strings are what is stored, so renaming one makes values already saved under the
     * old name read back as zero.
     */
    static final String KEY_INSTALL_TIME = "install_time";

    static final String KEY_LAST_STARTED_TIME = "last_started_time";

    static final String KEY_DESKTOP_START_COUNT = "start_count_desktop";

    static final String KEY_APPTRAY_START_COUNT = "start_count_apptray";

    static final String KEY_FIXEDITEMS_START_COUNT = "start_count_fixed_item";

    static final String KEY_FOLDER_START_COUNT = "start_count_folder";

    @Override
    public final Node createNode(Object object) {
        // Any object other than an ActivityStats fails this cast with a ClassCastException.
        ActivityStats stats = (ActivityStats)object;
        Node node = new Node();
        node.putLong(KEY_LAST_STARTED_TIME, stats.lastStartedTime);
        node.putLong(KEY_INSTALL_TIME, stats.installTime);
        node.putInt(KEY_APPTRAY_START_COUNT, stats.apptrayStartCount);
        node.putInt(KEY_DESKTOP_START_COUNT, stats.desktopStartCount);
        node.putInt(KEY_FIXEDITEMS_START_COUNT, stats.fixedItemStartCount);
        node.putInt(KEY_FOLDER_START_COUNT, stats.folderStartCount);

        Node infoNode = NodeManager.toNode(stats.info);
        node.addChild(ActivityInfo.class, infoNode);
        return node;
    }

    @Override
    public final Object createObject(Node node) {
        ActivityInfo info = (ActivityInfo)NodeManager
                .toObject(ActivityInfo.class, node.getChild(ActivityInfo.class));
        ActivityStats stats = new ActivityStats(info);
        // Missing keys default to 0, the same value a new ActivityStats holds before any start or
        // install time is recorded.
        stats.installTime = node.getLong(KEY_INSTALL_TIME, 0L);
        stats.lastStartedTime = node.getLong(KEY_LAST_STARTED_TIME, 0L);
        stats.apptrayStartCount = node.getInt(KEY_APPTRAY_START_COUNT, 0);
        stats.desktopStartCount = node.getInt(KEY_DESKTOP_START_COUNT, 0);
        stats.fixedItemStartCount = node.getInt(KEY_FIXEDITEMS_START_COUNT, 0);
        stats.folderStartCount = node.getInt(KEY_FOLDER_START_COUNT, 0);
        return stats;
    }
}
