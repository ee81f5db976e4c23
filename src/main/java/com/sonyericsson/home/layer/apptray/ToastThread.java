/*
 * Keeps a toast visible longer by calling show again and again on its own thread. It sleeps one
 * second per full second of durationMillis, then sleeps for any leftover part, then shows the
 * toast a last time.
 */
package com.sonyericsson.home.layer.apptray;

import android.widget.Toast;

/**
 * Re-shows one toast on its own thread so it stays up longer than a single show.
 */
final class ToastThread extends Thread {

	ToastThread(final AppTrayController ctrl, final Toast toastMessage) {
		om = ctrl;
		toast = toastMessage;
	}

	@Override
	public final void run() {
		// An interrupt during any sleep ends the sequence early and skips the remaining shows.
		try {
			// With durationMillis at 1000: count is 1 and the remainder is 0, so the toast is
			// shown, kept for 1 s, then shown once more.
			final int count = durationMillis / 1000;
			for (int k = 0; k < count; k++) {
				toast.show();
				Thread.sleep(1000L);
			}
			final int delta = durationMillis % 1000;
			if (delta > 0) {
				toast.show();
				Thread.sleep(delta);
			}
			toast.show();
		} catch (final InterruptedException e) {
			// nothing
		}
	}

	final int durationMillis = 1000;
	final Toast toast;
	final AppTrayController om;
}
