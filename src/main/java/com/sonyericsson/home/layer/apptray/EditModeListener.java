/*
 * Passes drag events from the pane controller on to the tray. A drag start saves the layout and
 * edge scrolling shows the indicator; a drag end calls close and clears shortcutCreated, and a
 * long press calls refresh and sets it, both only when callbacks is set.
 */
package com.sonyericsson.home.layer.apptray;

final class EditModeListener implements AppTrayDragListener {
    EditModeListener(AppTrayController controller) {
        owner = controller;
    }

        @Override
        public void onDragStarted() {
            owner.saveApps();
        }

        @Override
        public void onScrollEdge() {
            owner.indicator.show();
        }

        @Override
        public void onDragEnded() {
            if (owner.callbacks != null) {
                owner.callbacks.close();
                owner.shortcutCreated = false;
            }
        }

        @Override
        public void onItemLongPressed() {
            if (owner.callbacks != null) {
                owner.callbacks.refresh();
                owner.shortcutCreated = true;
            }
        }

        final AppTrayController owner;
    }
