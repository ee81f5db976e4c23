package com.sonyericsson.home.layer.trashcan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.HintView;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;

/**
 * Manages the Trashcan.
 */
public final class TrashcanManager {
    /**
     * View containing the bin.
     */
    public TrashcanView trashcanView;

    /**
     * The traschcan hint
     */
    public HintView hintView;

    /**
     * Listener that gets notified of start and end of deletion.
     */
    TrashcanCallback callback;

    /**
     * Flag that tells whether the trashcan is visible.
     */
    boolean shown;

    /**
     * Flag that tells whether the dragged item is over the trashcan.
     */
    boolean hovering;

    /**
     * A flag to indicate whether a drop on the trashcan was accepted.
     */
    boolean dropAccepted;

    /**
     * Whether a dropped item is being animated into the trashcan.
     */
    boolean trashcanActive;

    /**
     * View that is currently being dragged.
     */
    View draggedView;

    /**
     * Info that is currently dragged.
     */
    Info draggedInfo;

    /**
     * The drop target to receive drags.
     */
    private TransferTarget dropTarget;

    /**
     * Delete action hint show animation.
     */
    Animation hintShowAnimation;

    /**
     * Delete hint hide animation.
     */
    private Animation hintHideAnimation;

    /**
     * Trashcan hide animation.
     */
    private Animation trashcanHideAnimation;

    /**
     * Trashcan show animation.
     */
    private Animation trashcanShowAnimation;

    AccessibilityAnnouncer accessibility;

    /**
     * Application context
     */
    Context context;

    /**
     * Flag for landscape mode
     */
    boolean landscape;

    /**
     * The layers container view the trashcan was created from.
     */
    public View stub;

    /**
     * Creates a TrashcanManager.
     * @param context The application context.
     * @param layersContainer The layers container view.
     * @param accessibility Accessibility announcer
     */
    public TrashcanManager(final Context context, final View layersContainer,
            final AccessibilityAnnouncer accessibility) {
        this.context = context;
        this.accessibility = accessibility;
        this.stub = layersContainer;
        // Read once here; later orientation changes are not picked up.
        this.landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        hintShowAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        hintHideAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        trashcanHideAnimation = AnimationUtils.loadAnimation(context, R.anim.trashcan_hide);
        trashcanShowAnimation = AnimationUtils.loadAnimation(context, R.anim.trashcan_show);
        View view = layersContainer.findViewById(R.id.trashcan_hint);
        HomeScreenSettings.applyBottomMarginToParent(view);
        this.hintView = (HintView) view;
        this.hintView.setHintType(3);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.trashcanView = (TrashcanView)layersContainer.findViewById(R.id.trashcan);
        this.trashcanView.setTrashcanDrawables(context.getResources().getDrawable(R.drawable.trash_bin),
                context.getResources().getDrawable(R.drawable.trash_lid));
        this.trashcanView.setListener(new TrashcanVibrationListener(this, vibrator));
        // The view's tag holds only a weak reference, so this field keeps the drop target
        // reachable.
        dropTarget = new TrashcanDropTarget(this);
        this.trashcanView.setTag(TransferView.TAG_KEY, new WeakReference<TransferTarget>(dropTarget));
    }

    /** Hide delete action view as the trashcan view hides.
     *
     * @param effect Drag effect to inform.
     */
    void hideDeleteAction(final OverlayEffect effect) {
        // Skips the fade-out when the hint is already hidden.
        if (hintView.getVisibility() == View.VISIBLE) {
            hintView.startAnimation(hintHideAnimation);
            hintView.setVisibility(View.INVISIBLE);
        }
        // The 400 ms delay applies only while a drag animation runs; otherwise the lid closes at
        // once.
        trashcanView.hide(400);
        // A null effect, as from hideTrashcan, skips the delete_action_off command.
        if (effect != null) {
            effect.onCommand("delete_action_off", 0, 0, null);
        }
    }

    /**
     * Handles the result of a drop on the trashcan; a result of 1 accepts the drop
     * and starts moving the dragged view into the bin.
     * @param view The dragged view.
     * @param effect Drag effect of the dragged view.
     * @param dropListener Listener to pass the result on to.
     * @param result The drop result.
     */
    void onDrop(final View view, final OverlayEffect effect, final DropListener dropListener,
            final int result) {
        // Only 1 accepts; any other value cancels, and getInfo() then returns null.
        if (result == 1) {
            dropAccepted = true;
            if (effect != null) {
                // Shifts the effect into the trashcan view's coordinates. The pooled rect is not
                // used after recycling.
                Rect rect = RectPool.obtain();
                trashcanView.getGlobalVisibleRect(rect);
                effect.move(-rect.left, -rect.top, SystemClock.uptimeMillis());
                RectPool.recycle(rect);
                // Without an effect the drop is accepted, but nothing animates and trashcanActive
                // stays false, so no vibration follows.
                trashcanView.beginDrag(view, effect);
                trashcanActive = true;
            }
        } else {
            dropAccepted = false;
        }
        // For both results the hint is hidden and the lid closed before the listener hears the
        // result.
        hideDeleteAction(effect);
        dropListener.onDrop(result);
    }

    /**
     * @return The info that has been confirmed to be dropped on the trashcan,
     *         or {@code null} if a drop was cancelled or not yet started.
     */
    public Info getInfo() {
        return dropAccepted ? draggedInfo : null;
    }

    /**
     * Sets a listener that is notified when the trashcan is used.
     * @param callback The listener to set.
     */
    public void setCallback(final TrashcanCallback callback) {
        this.callback = callback;
    }

    /**
     * Hides the trashcan.
     * @param animated Animated hide if {@code true}.
     */
    public void hideTrashcan(final boolean animated) {
        // Repeated calls do nothing until show() runs again.
        if (shown) {
            trashcanView.setVisibility(View.INVISIBLE);
            // Cancels a show animation still in progress.
            trashcanView.clearAnimation();
            if (animated) {
                trashcanView.startAnimation(trashcanHideAnimation);
            }
            hideDeleteAction(null);
            shown = false;
        }
    }

    /**
     * Hide with animation
     */
    public void hide() {
        hideTrashcan(true);
    }

    /**
     * @return {@code true} if the trashcan is visible.
     */
    public boolean isShowing() {
        return shown;
    }

    /**
     * Finishes a trash-drop: Notifies the callback that dragging has ended, and
     * cancels the trashcan animations.
     */
    public void finishDrop() {
        // hovering is set only once the lid settles open, and onItemTrashed clears it, so
        // onDragEnd is not sent twice for one item.
        if (callback != null && hovering) {
            callback.onDragEnd();
        }
        trashcanView.cancelAnimations();
    }


    /**
     * Shows the trashcan.
     */
    public void show() {
        if (!shown) {
            trashcanView.setVisibility(View.VISIBLE);
            // Cancels a hide animation still in progress.
            trashcanView.clearAnimation();
            trashcanView.startAnimation(trashcanShowAnimation);
            shown = true;
        }
    }

}
