package com.sonyericsson.home.layer.desktop;

/**
 * Finishes a resize and saves the desktop if the widget rect changed.
 */
final class ResizeEndTask implements Runnable {
    final DesktopResizeController controller;
    final DesktopResizeFrameView frame;

    ResizeEndTask(DesktopResizeController controller, DesktopResizeFrameView frameView) {
        this.controller = controller;
        frame = frameView;
    }

    @Override
    public void run() {
        frame.resetFrame();
        // Saves only when the rect differs from the snapshot taken on the down event, so a tap on
        // a handle writes nothing.
        if (!frame.getTargetRect().equals(controller.itemRect)) {
            // widget was resized
            controller.desktopLayer.save();
        }
        // Notifies the adapter even when nothing was saved.
        controller.adapter.notifyDataSetChanged();
    }
}
