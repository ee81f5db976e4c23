/*
 * Counts completed hint animations on the controller. While no shortcut has been created, it shows
 * a long, vertically centred shortcut hint toast through the controller.
 */
package com.sonyericsson.home.layer.apptray;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.Toast;

import com.sonyericsson.xhome.R;

final class HintAnimationListener implements Animation.AnimationListener {

	HintAnimationListener(final AppTrayController ctrl, final Context ctx) {
		context = ctx;
		om = ctrl;
	}

	@Override
	public final void onAnimationEnd(final Animation anim) {
		if (om.callbacks != null) {
			final AppTrayCallbacks callbacks = om.callbacks;
		}
		// The counter is kept on the controller, not in this listener. The toast appears only when
		// the count reaches 3 or 4; counts 1, 2 and 5 show nothing.
		om.counter++;
		if (!om.shortcutCreated
				&& (om.counter == 3 || om.counter == 4)) {
			final Toast toast = Toast.makeText(
							context,
							R.string.home_hint_shortcut_message_txt,
							Toast.LENGTH_LONG);

			toast.setGravity(
							Gravity.CENTER_VERTICAL,
							0,
							0);

			om.showToast(toast);
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation anim) {
		/* unused */
	}

	@Override
	public final void onAnimationStart(final Animation anim) {
		/* unused */
	}

	final Context context;
	final AppTrayController om;

}
