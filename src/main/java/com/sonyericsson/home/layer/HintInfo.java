package com.sonyericsson.home.layer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.xhome.R;

/**
 * A hint item whose view marks a free, occupied or delete position.
 */
public final class HintInfo extends Info {
    /**
     * One view per hint, inflated once and returned by every createView call.
     */
    private final HintView hintView;
    /**
     * 0 is neither 1 nor 3, so HintView draws it as free.
     */
    private int hintType = 0;

    /**
     * Creates a new hint item.
     *
     * @param context the context.
     */
    public HintInfo(Context context) {
        hintView = (HintView) LayoutInflater.from(context).inflate(R.layout.hint, null);
    }

    @Override
    public final Intent getIntent() {
        // A hint launches nothing, so it has no intent.
        return null;
    }

    /**
     * Sets the hint type used when the view is created.
     *
     * @param hintType the hint type.
     */
    public final void setHintType(int hintType) {
        this.hintType = hintType;
    }

    /**
     * Getter for the current hint type.
     *
     * @return the hint type.
     */
    public final int getHintType() {
        return hintType;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    /**
     * Returns the hint view updated with the current hint type.
     *
     * @return the hint view.
     */
    public final View createView() {
        // The type is pushed to the view only here; setHintType alone does not change what is
        // shown.
        hintView.setHintType(hintType);
        return hintView;
    }

    @Override
    public final boolean isRemovable() {
        return false;
    }

}
