package com.sonyericsson.home.layer.stage;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.paneview.PaneView;

/**
 * Pane view of the stage, padded so that its content keeps the configured stage size.
 */
public class StagePaneView extends PaneView {

    private boolean isLandscape;

    public int landscapeInset;

    public int portraitInset;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attributes set.
     */
    public StagePaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        landscapeInset = HomeScreenSettings.getStageTabWidth();
        portraitInset = HomeScreenSettings.getAppTrayLayoutSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Orientation and insets are read once in the constructor. In landscape the content is
        // pushed right by the leftover width, and in portrait it is pushed down by the leftover
        // height. For example, w=480 with landscapeInset=120 gives a left padding of 360.
        if (isLandscape) {
            // If the view is no larger than the inset, the previous padding is kept.
            if (w > landscapeInset) {
                setPadding(w - landscapeInset, 0, 0, 0);
            }
        } else {
            if (h > portraitInset) {
                setPadding(0, h - portraitInset, 0, 0);
            }
        }
        // Padding is updated before the superclass handles the new size.
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
