/*
 * Clears the presenter's animating flag once an animation ends, so the presenter can tell that no
 * animation is running.
 */
package com.sonyericsson.home.layer.folder;

final class AnimationEndHandler implements AnimationEndListener {
    final FolderPresenter controller;

    AnimationEndHandler(FolderPresenter folderController) {
        this.controller = folderController;
    }

    @Override
    public final void onAnimationEnd() {
        this.controller.animating = false;
    }
}
