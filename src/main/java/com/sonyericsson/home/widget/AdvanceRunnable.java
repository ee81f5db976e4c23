package com.sonyericsson.home.widget;

import android.view.View;
import android.widget.Advanceable;

/**
 * Executes advance on views, to be able to have a delay between instantiation and advance.
 */
final class AdvanceRunnable
implements Runnable {
    final View view;
    final AdvanceHandler handler;

    /**
     * Constructor.
     *
     * @param handler The advance handler.
     * @param advanceView The view tobe advanced.
     */
    /*package*/ AdvanceRunnable(AdvanceHandler handler, View advanceView) {
        this.handler = handler;
        view = advanceView;
    }

    /**
     * The cast holds because AdvanceHandler posts this only for views it found to be Advanceable.
     */
    @Override
    public void run() {
        ((Advanceable) view).advance();
    }

}
