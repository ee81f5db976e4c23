/*
 * A full-area black overlay whose translucency setOpacity controls, hiding the view entirely when
 * nearly transparent.
 */
package com.sonyericsson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its area with translucent black using the SRC transfer mode.
 */
public class BackgroundFadeSrcXferView extends View {
    private int alpha;

    public BackgroundFadeSrcXferView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Shifting alpha into the top byte with zero RGB gives black. SRC replaces the canvas
        // pixels rather than blending over them.
        canvas.drawColor(alpha << 24, PorterDuff.Mode.SRC);
    }

    public void setOpacity(final float opacity) {
        // Opacities below 0.001 hide the view instead of drawing a near-invisible fill.
        if (opacity < 0.001f) {
            setVisibility(View.GONE);
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            // Maps opacity onto alpha 0..176, so 1.0 gives 176 and 0.5 gives 88; full opacity is
            // therefore still partly transparent.
            alpha = (int) (176.0f * opacity);
        }
    }
}
