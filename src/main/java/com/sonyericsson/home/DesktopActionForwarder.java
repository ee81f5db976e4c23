package com.sonyericsson.home;

import com.sonyericsson.home.layer.desktop.StatusListener;

/**
 * Forwards the callbacks to the provided StatusListener.
 */
final class DesktopActionForwarder implements CreateFolderListener {

    final StatusListener mTarget;
    final DesktopCallbacks mLayerCallbacks;

    /**
     * Creates a new instance.
     *
     * @param layerCallbacks The callbacks.
     * @param target The Listener to forward.
     */
    /*package*/DesktopActionForwarder(DesktopCallbacks layerCallbacks,
            StatusListener target) {
        super();
        mLayerCallbacks = layerCallbacks;
        mTarget = target;
    }

    @Override
    public void onCancelled() {
        // A cancelled folder creation maps to onReady, and a chosen name maps to onMessage.
        mTarget.onReady();
    }

    @Override
    public void onNameSet(final String name) {
        mTarget.onMessage(name);
    }
}
