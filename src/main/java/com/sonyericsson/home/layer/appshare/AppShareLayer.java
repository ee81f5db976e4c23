/*
 * Controls the share drop zone. show inflates the zone on first use, tags it under
 * TransferView.TAG_KEY with a weak reference to the AppShareDropTarget, enters full screen and
 * fades the zone in; hide, pause and destroy undo this. share packs the dropped package and label
 * into the bundle that the FullscreenListener passes on to the dialog. The shown flag guards
 * against a double show or hide, and the target reads shown, shareView and accessibility.
 */
package com.sonyericsson.home.layer.appshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sonyericsson.home.HomeApplication;
import com.sonyericsson.home.layer.customize.FullscreenListener;
import com.sonyericsson.home.layer.share.FacebookShareWrapper;
import com.sonyericsson.home.layer.share.ShareWrapperFactory;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;

/**
 * The share drop zone. It shows at the top of the screen while an application, a widget or a
 * shareable shortcut is dragged, with the window in full screen so the zone can cover the status
 * bar. An item dropped on it goes back where it came from, and the share dialog opens for its
 * package.
 *
 * The view given as stub is the zone itself, or a ViewStub that is inflated into the zone the
 * first time it shows. It is shown only when app sharing is switched on in the settings and the
 * sharing service and its account are there.
 */
public final class AppShareLayer {

    /**
     * Bundle key of the package to share.
     */
    public static final String KEY_PACKAGE_NAME = "package_name";

    /**
     * Bundle key of the label of the dropped item.
     */
    public static final String KEY_LABEL = "label";

    final Context context;

    final AccessibilityAnnouncer accessibility;

    /**
     * The layout view, until it is inflated.
     */
    private View stub;

    /**
     * The drop zone; null until it first shows.
     */
    View shareView;

    FullscreenListener listener;

    /**
     * The view's tag holds only a weak reference, so this field keeps the drop target reachable.
     */
    private final TransferTarget dropTarget;

    private final Animation showAnimation;

    private final Animation hideAnimation;

    /**
     * True only between a show that passed isShareEnabled and the next hide.
     */
    boolean shown;

    /**
     * Creates the layer.
     *
     * @param activity The home activity.
     * @param stub The drop zone view, or a ViewStub of it.
     * @param accessibility Accessibility announcer.
     */
    public AppShareLayer(Activity activity, View stub, AccessibilityAnnouncer accessibility) {
        // The application context, which isShareEnabled casts to HomeApplication, so the
        // application must be one.
        this.context = activity.getApplicationContext();
        this.stub = stub;
        this.accessibility = accessibility;
        dropTarget = new AppShareDropTarget(this);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
    }

    /**
     * @param listener Switches the window to full screen and shows the share dialog.
     */
    public void setListener(FullscreenListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the drop zone, if sharing is possible.
     */
    public void show() {
        // Returns before anything is inflated when sharing is off, so the stub may never be
        // inflated.
        if (shown || !isShareEnabled()) {
            return;
        }
        if (shareView == null) {
            shareView = stub instanceof ViewStub ? ((ViewStub) stub).inflate() : stub;
            // Dropped after inflation so the ViewStub is not kept. shareView stays non-null from
            // here on, and hide relies on that because shown is set only after this point.
            stub = null;
            shareView.setTag(TransferView.TAG_KEY, new WeakReference<TransferTarget>(dropTarget));
        }
        if (listener != null) {
            listener.enterFullscreen();
        }
        // Cancels a fade-out still running from a quick hide, so only the fade-in plays.
        shareView.clearAnimation();
        shareView.startAnimation(showAnimation);
        shareView.setVisibility(View.VISIBLE);
        shown = true;
    }

    /**
     * Hides the drop zone and leaves full screen.
     */
    public void hide() {
        hide(true);
    }

    private void hide(boolean animate) {
        if (shown) {
            shareView.clearAnimation();
            if (animate) {
                shareView.startAnimation(hideAnimation);
            }
            // INVISIBLE rather than GONE keeps the zone's place in the layout.
            shareView.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.exitFullscreen();
            }
            shown = false;
        }
    }

    /**
     * Hides the drop zone at once when the activity pauses.
     */
    public void pause() {
        // No fade on pause, so the zone goes at once and full screen is left.
        hide(false);
    }

    public void destroy() {
        hide(false);
        if (shareView != null) {
            // Clears the weak reference, so drags can no longer find the target through the view.
            shareView.setTag(TransferView.TAG_KEY, null);
        }
        listener = null;
    }

    /**
     * Hands the dropped item to the share dialog.
     *
     * @param packageName The package to share.
     * @param label The label of the dropped item.
     */
    void share(String packageName, String label) {
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PACKAGE_NAME, packageName);
            bundle.putString(KEY_LABEL, label);
            // Uses the bundle keys that AppShareDialog.prepareDialog reads.
            listener.showDialog(bundle);
        }
    }

    private boolean isShareEnabled() {
        FacebookShareWrapper wrapper = ShareWrapperFactory.getInstance(context);
        // The setting is checked first, and all three conditions must hold; a null wrapper counts
        // as sharing off.
        return ((HomeApplication) context).getAppSettings().getCustomized()
                && wrapper != null && wrapper.isShareAvailable();
    }
}
