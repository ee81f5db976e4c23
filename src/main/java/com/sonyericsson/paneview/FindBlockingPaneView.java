/*
 * Adds only the two-argument constructor that layout inflation uses and passes both arguments
 * straight to PaneView.
 */
package com.sonyericsson.paneview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link PaneView} for inflation from layout files, the base of {@link InterceptingPaneView}.
 */
public class FindBlockingPaneView extends PaneView {

    public FindBlockingPaneView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
