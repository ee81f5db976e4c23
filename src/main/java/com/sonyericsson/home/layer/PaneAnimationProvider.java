/*
 * Supplies overlay effects for pane transitions. The pane at an index gets the effect cached for
 * that index if there is one, and otherwise a new fade-scale effect. The current pane gets a
 * fade-scale effect unless a skip is pending, and the next pane gets whatever createAnimation
 * returns.
 */
package com.sonyericsson.home.layer;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.sonyericsson.effects.FadeScaleEffect;
import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.effects.SpringFollowEffect;
import com.sonyericsson.paneview.PaneSource;
import com.sonyericsson.util.UpdateListener;

import java.util.HashMap;

public class PaneAnimationProvider implements PaneSource {
    private int mPendingCount;
    private Interpolator mInterpolator;
    private HashMap mCachedAnimations;

    public PaneAnimationProvider() {
        mCachedAnimations = new HashMap();
        // AccelerateInterpolator with factor 1.5 follows t to the power 3, so it starts slow and
        // speeds up.
        mInterpolator = new AccelerateInterpolator(1.5F);
    }

    /**
     * Subclasses may override this to change the next-pane effect; the default is a spring follow
     * effect.
     */
    protected OverlayEffect createAnimation() {
        return SpringFollowEffect.obtain();
    }

    @Override
    public final OverlayEffect getPane(int index) {
        final OverlayEffect result;
        // A cached effect is removed as it is returned, so it serves one request; the int key is
        // boxed the same way as in cacheAnimation.
        if (mCachedAnimations.containsKey(index)) {
            result = ((OverlayEffect) mCachedAnimations.remove(index));
        } else {
            FadeScaleEffect resultScaleFade = FadeScaleEffect.obtain();
            resultScaleFade.configure(600, mInterpolator, 0,
                    255, 2.0F, 1.0F);
            result = resultScaleFade;
        }
        return result;
    }

    @Override
    public OverlayEffect getPaneAt(int index) {
        return null;
    }

    @Override
    public void setPane(OverlayEffect pane) {
        if (pane instanceof UpdateListener) {
            ((UpdateListener) pane).onUpdate();
        }
    }

    public final void cacheAnimation(OverlayEffect effect, int replaceIndex) {
        mCachedAnimations.put(replaceIndex, effect);
    }

    @Override
    public final OverlayEffect getCurrentPane() {
        FadeScaleEffect currentScaleFade;
        // The skipped call returns null. skipNextAnimation sets the count to 1 rather than adding
        // to it, so two calls in a row still skip only one current pane.
        if (mPendingCount > 0) {
            mPendingCount--;
            currentScaleFade = null;
        } else {
            currentScaleFade = FadeScaleEffect.obtain();
            currentScaleFade.configure(400, mInterpolator,
                    255, 0, 1.0F, 0.25F);
        }
        return currentScaleFade;
    }

    @Override
    public final OverlayEffect getNextPane() {
        return createAnimation();
    }

    public final void skipNextAnimation() {
        mPendingCount = 1;
    }
}
