/*
 * Holds public fields with no behavior: flags for open, changed, dragging, waiting and locked, a
 * name, an index, a mode and a scale, an icon cache, a statistics manager, an info group and two
 * untyped objects.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.statistics.StatisticsManager;

/**
 * The Activity's Model
 */
final class HomeState {

    public boolean mIsOpen;
    public Object mExtra;
    public Object mPayload;
    public boolean mIsChanged;
    public String mName;
    public int mIndex;
    public int mMode;
    public IconCache mInfo;
    public StatisticsManager mStatistics;
    public boolean mIsDragging;
    public float mScale;
    public boolean mIsWaiting;
    public InfoGroup mGroup;
    public boolean mIsLocked;

}
