/*
 * Forwards the end of an Android view animation to AppTrayController.finishAnimation, using the
 * controller given at construction; start and repeat events do nothing.
 */
package com.sonyericsson.home.layer.apptray;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	AnimationEndListener(final AppTrayController ctrl) {
		om = ctrl;
	}

	@Override
	public final void onAnimationEnd(final Animation anim) {
		AppTrayController.finishAnimation(om);
	}

	@Override
	public final void onAnimationRepeat(final Animation anim) {
		/* unused */
	}

	@Override
	public final void onAnimationStart(final Animation anim) {
		/* unused */
	}

	final AppTrayController om;

}
