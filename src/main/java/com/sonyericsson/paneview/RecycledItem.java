package com.sonyericsson.paneview;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;

/**
 * Base class for any items that must be recycled.
 */
class RecycledItem {
    protected View itemView;
    protected View detachedView;
    protected OverlayEffect renderer;
    /**
     * paneInfo supplies the order that PaneComparator sorts by.
     */
    protected PaneInfo paneInfo;
    protected boolean standardRendered;
}
