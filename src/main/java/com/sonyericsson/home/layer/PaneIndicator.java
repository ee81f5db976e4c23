package com.sonyericsson.home.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.xhome.R;

/**
 * The pane indicator layer implementation.
 */
public class PaneIndicator extends View {

    /** Runnable handling position changes. */
    private Runnable positionRunnable;

    /** Runnable handling index changes. */
    private Runnable indexRunnable;

    /** Runnable handling page changes. */
    private Runnable pageRunnable;

    /** The listener to call on inactive timeout. */
    CompletionCallback inactiveTimeoutListener;

    /** The current position. */
    private float position = -1;

    /** The page spring. */
    SpringScroller pageSpring;

    /** The index spring. */
    SpringScroller indexSpring;

    /** The position spring. */
    SpringScroller positionSpring;

    /** The interspace between dots. */
    private final float interspace;

    /** The index of the selected page. */
    private int selectedIndex = -1;

    /** The number of page indications that fit in the view. */
    private int pageCount = -1;

    /** The Paint object used to draw indications. */
    private final Paint paint = new Paint();

    /** The bitmap of the selected indication. */
    private Bitmap selectedBitmap;

    /** The bitmap of the deselected indication. */
    private Bitmap deselectedBitmap;

    /** The first page currently visible. */
    private float firstPage = -1f;

    /** The scale. */
    private float scale = 1.f;

    /** The runnable posted to run once the indicator has been inactive. */
    private Runnable hideRunnable;

    /** True between activate and deactivate: the inactivity timeout is not posted. */
    private boolean active;

    /** Should the indicator be left to right (false - normal) or right to left (true - mirrored)? */
    private boolean doMirror;

    /** Animations used to animate the fading in and out of the indicators. */
    private Animation fadeInAnimation;

    /** Animations used to animate the fading in and out of the indicators. */
    private Animation fadeOutAnimation;

    private Bitmap startBitmap;

    private Bitmap endBitmap;

    /**
     * The layer constructor.
     *
     * @param context The context.
     * @param attrs   The generic attrs object.
     */
    public PaneIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        interspace = context.getResources().getDimensionPixelSize(
                R.dimen.pane_indicator_indication_interspace);

        paint.setAntiAlias(true);

        indexSpring = new SpringScroller();
        indexSpring.setSpring(100f, 0.9f);
        // Each runnable is posted from setPosition once its spring has a new target. cancelUpdates
        // removes them all.
        indexRunnable = new IndicatorFadeRunnable(PaneIndicator.this);

        positionSpring = new SpringScroller();
        positionSpring.setSpring(75f, 0.9f);
        positionRunnable = new IndicatorScaleRunnable(PaneIndicator.this);

        pageSpring = new SpringScroller();
        pageSpring.setSpring(100f, 0.9f);
        pageRunnable = new IndicatorSlideRunnable(PaneIndicator.this);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.indicator_fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.indicator_fadeout);

        hideRunnable = new IndicatorUpdateRunnable(PaneIndicator.this);
    }

    /**
     * Cancels the pending spring and inactivity updates.
     */
    public final void cancelUpdates() {
        // Drops every pending spring update and the pending inactivity callback, so nothing fires
        // after this call.
        removeCallbacks(indexRunnable);
        removeCallbacks(positionRunnable);
        removeCallbacks(pageRunnable);
        removeCallbacks(hideRunnable);
    }

    /**
     * Hides the pane indicator view.
     *
     * @param animated true if the hide call should have animation.
     */
    public final void hide(boolean animated) {
        // Repeated hides do nothing, so a fade-out already running is not restarted.
        if (getVisibility() != View.INVISIBLE) {
            if (animated) {
                // fade out if it has not been faded out
                clearAnimation();
                startAnimation(fadeOutAnimation);
            }
            // Visibility changes at once. The fade-out still plays, because a view with a running
            // animation is drawn until the animation ends.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the pane indicator view and restarts the inactivity timeout.
     */
    public final void show() {
        if (getVisibility() != View.VISIBLE) {
            // only start animation if the indicator has been hidden before
            clearAnimation();
            startAnimation(fadeInAnimation);
            setVisibility(View.VISIBLE);
        }
        // Every show restarts the one-second inactivity timer, so hideRunnable runs only after a
        // full second without calls. While activated there is no timeout.
        removeCallbacks(hideRunnable);
        if (!active) {
            postDelayed(hideRunnable, 1000L);
        }
        invalidate();
    }

    /**
     * Keeps the indicator shown, without the inactivity timeout, until deactivate is called. Used
     * while the desktop overview is shown.
     *
     * @param animated true to fade the indicator in if it is hidden.
     */
    public final void activate(boolean animated) {
        active = true;
        removeCallbacks(hideRunnable);
        if (getVisibility() != View.VISIBLE) {
            clearAnimation();
            if (animated) {
                startAnimation(fadeInAnimation);
            }
            setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    /**
     * Ends activate: the inactivity timeout runs again from now.
     */
    public final void deactivate() {
        active = false;
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 1000L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float interspaceModified = interspace * scale;
        final float tmpIndex = indexSpring.getPosition();
        // Dots are centred on the smaller of the animated index and pageCount. Example: pageCount
        // 5, index 8, interspace 20, scale 1 gives firstDot = (5 - 1) / 2 * 20 = 40, so dots sit
        // from -40 to +40 around the centre.
        final float tmpIndexDown = Math.min(tmpIndex, pageCount);
        final float firstDot = (tmpIndexDown - 1f) / 2f * (scale * interspace);
        final float currentPage = pageSpring.getPosition();
        final float tmpPosition = positionSpring.getPosition();

        final int first = Math.round(currentPage);
        // At most pageCount dots are drawn, starting at the rounded page-spring value.
        final int last = Math.min(Math.round(tmpIndex), pageCount + first);

        // Bitmaps are decoded lazily on the first draw and then kept.
        if (deselectedBitmap == null) {
            deselectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.home_pagination_deselected);
        }
        if (selectedBitmap == null) {
            selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.home_pagination_selected);
        }

        canvas.save();
        canvas.translate(getWidth() / 2f - firstDot, getHeight() / 2f);

        final int deselectedBmpHalfWidth = deselectedBitmap.getWidth() / 2;
        final int deselectedBmpHalfHeight = deselectedBitmap.getHeight() / 2;

        for (float i = first; i < last; i++) {
            float blend = 0;
            // Only dots within one unit of the position cross-fade. Example: position 2.25 gives
            // dot 2 a blend of 0.75, dot 3 a blend of 0.25, and every other dot a plain deselected
            // image.
            final float diff = Math.abs(i - tmpPosition);

            if (diff < 1) {
                blend = 1 - diff;
            }

            float pos;
            if (!doMirror) {
                pos = (i - currentPage) * interspaceModified;
            } else {
                // In mirrored mode the order is reversed. With first 0, last 5 and currentPage 0,
                // dot 0 lands at 4 * interspace and dot 4 lands at 0.
                pos = (last - first - i + currentPage - 1) * interspaceModified;
            }

            if (blend == 0) {
                paint.setAlpha(0xff);
                canvas.drawBitmap(deselectedBitmap,
                        pos - deselectedBmpHalfWidth,
                        -deselectedBmpHalfHeight,
                        paint);
            } else {
                // fade out and draw deselected
                paint.setAlpha((int) (0xff * (1 - blend)));
                canvas.drawBitmap(deselectedBitmap,
                        pos - deselectedBmpHalfWidth,
                        -deselectedBmpHalfHeight,
                        paint);
                // fade in and draw selected
                paint.setAlpha((int) (0xff * blend));
                canvas.drawBitmap(selectedBitmap,
                        pos - selectedBitmap.getWidth() / 2f,
                        -selectedBitmap.getHeight() / 2f,
                        paint);
            }
        }

        // draw dots to indicate pages outside the range
        if (doMirror) {
            // The edge markers occupy the slot just outside each end of the dot row. Their alpha
            // grows with the amount of hidden pages, scaled by 255 so one full page reaches full
            // opacity. The 0.1 margin suppresses a barely visible marker while a spring settles.
            if ((pageCount + currentPage + 0.1f) < tmpIndex) {
                if (startBitmap != null) {
                    float pos = -interspaceModified;
                    int alpha = (int) NumberUtils.clampFloat((tmpIndex - (pageCount + currentPage)) * 255f, 255f);
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(startBitmap, pos - startBitmap.getWidth() / 2f,
                            0 - startBitmap.getHeight() / 2, paint);
                }
            }
            // Mirroring swaps which side's marker reports pages scrolled past and which reports
            // pages still ahead.
            if (currentPage > 0.1f) {
                if (endBitmap != null) {
                    float pos = pageCount * interspaceModified;
                    int alpha = (int) NumberUtils.clampFloat((currentPage) * 255f, 255f);
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(endBitmap, pos - endBitmap.getWidth() / 2f,
                            0 - endBitmap.getHeight() / 2, paint);
                }
            }

        } else {
            if (currentPage > 0.1f) {
                if (startBitmap != null) {
                    float pos = -interspaceModified;
                    int alpha = (int) NumberUtils.clampFloat(currentPage * 255f, 255f);
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(startBitmap, pos - startBitmap.getWidth() / 2f,
                            0f - startBitmap.getHeight() / 2f, paint);
                }
            }

            if ((pageCount + currentPage + 0.1f) < tmpIndex) {
                if (endBitmap != null) {
                    float pos = pageCount * interspaceModified;
                    int alpha = (int) NumberUtils.clampFloat((tmpIndex - (pageCount + currentPage)) * 255f, 255f);
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(endBitmap, pos - endBitmap.getWidth() / 2f,
                            0 - endBitmap.getHeight() / 2, paint);
                }
            }
        }

        // restore the canvas translation
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Two slots are reserved for the start and end markers. The 0.1 makes an exact fit round
        // down: w = 200 with interspace 20 and scale 1 gives (199.9 / 20) - 2 = 7.995, so
        // pageCount is 7, not 8.
        pageCount = (int) ((w - 0.1f) / (interspace * scale) - 2);
        // Forced so the springs and the page window are recomputed for the new pageCount even when
        // position and index are unchanged.
        setPosition(position, selectedIndex, true);
    }

    /**
     * Set the appearance of the pane indicator view.
     *
     * @param scale    The scale to use when drawing the indicator.
     * @param startIcon The icon to use to indicate that there are more icons to the left.
     * @param endIcon The icon to use to indicate that there are more icons to the right.
     */
    public void setAppearance(float scale, Bitmap startIcon, Bitmap endIcon) {
        this.scale = scale;
        startBitmap = startIcon;
        endBitmap = endIcon;
        // scale only reaches pageCount through onSizeChanged.
        requestLayout();
    }

    /**
     * Call this method to tell the view that the pane indicator dots must be flipped.
     * When flipped the pages will fill in the indicator from the right instead of the left.
     *
     * @param doMirror true if the pane indicator order has been mirrored.
     */
    public void setDoMirror(boolean doMirror) {
        // Used on the next draw; no redraw is requested here.
        this.doMirror = doMirror;
    }

    /**
     * Set the listener to be called when the indicator has not been used within the
     * inactive timeout.
     *
     * @param listener the listener that shall be called.
     */
    public void setOnInactiveTimeoutListener(CompletionCallback listener) {
        inactiveTimeoutListener = listener;
    }

    /**
     * Sets the position (page swipe progress) and the current page index (selected dot).
     *
     * @param position      The position.
     * @param selectedIndex The selected screen index.
     */
    public void setPosition(float position, int selectedIndex) {
        setPosition(position, selectedIndex, false);
    }

    /**
     * Sets the position (page swipe progress) and the current page index (selected dot).
     *
     * @param position      The position.
     * @param selectedIndex The selected screen index.
     * @param forced        True to apply the position even if it has not changed.
     */
    public void setPosition(float position, int selectedIndex, boolean forced) {
        // Moves smaller than 1/255 cannot change a dot's alpha by even one step, so they are
        // ignored.
        final float diff = 1f / 255f;

        // -1 marks that no position has been set yet.
        if (this.position != -1) {
            if (!forced && (Math.abs(this.position - position) < diff) && selectedIndex == this.selectedIndex) {
                // Nothing changed enough to need an update.
                return;
            }
            // A move of more than half a page pins the spring at the target instead of animating
            // through the pages in between.
            if (Math.abs(this.position - position) > 0.5f) {
                // Position moved a long way, lock the spring min/max values and "jump".
                positionSpring.setMaxPosition(position);
                positionSpring.setMinPosition(position);

                removeCallbacks(positionRunnable);

                if (pageCount == -1) {
                    // Not laid out yet, do it now!
                    positionSpring.start(position, 0, SystemClock.uptimeMillis());
                } else {
                    post(positionRunnable);
                }


            } else if (this.position != position) {
                // For small distances let the spring animate the values.
                removeCallbacks(positionRunnable);
                positionSpring.start(position, 0, SystemClock.uptimeMillis());
            }
        } else {
            // First call, just reset the spring.
            positionSpring.setMaxPosition(position);
            positionSpring.setMinPosition(position);
            positionSpring.start(position, 0, SystemClock.uptimeMillis());
        }

        this.position = position;

        if (this.selectedIndex != selectedIndex) {
            // Update the spring.
            indexSpring.setMaxPosition(selectedIndex);
            indexSpring.setMinPosition(selectedIndex);

            removeCallbacks(indexRunnable);

            // Detect first run and set the value without animation.
            if (this.selectedIndex == -1 || pageCount == -1) {
                indexSpring.start(selectedIndex, 0, SystemClock.uptimeMillis());
            } else {
                post(indexRunnable);
            }

            this.selectedIndex = selectedIndex;
        }

        // The page window and show() only apply after layout has produced a positive pageCount, so
        // calls made before layout never show the indicator.
        if (pageCount > 0) {
            if (this.selectedIndex > pageCount) {
                // The window must move when the position leaves it on either side, or when the
                // window reaches past the selected index.
                if (position > (firstPage + pageCount - 1f + 0.1f) ||
                        (position + 0.1f) < firstPage ||
                        (firstPage + pageCount) > this.selectedIndex) {
                    final boolean first = firstPage == -1;
                    if (first) {
                        firstPage = 0;
                    }
                    // Moving backwards places the window's start at floor(position). Moving
                    // forwards places its end at ceil(position). Example: position 6 with
                    // pageCount 5 gives the candidate ceil(6) - 5 + 1 = 2, which clampFloat bounds
                    // against selectedIndex - pageCount.
                    if (position + 0.1f < firstPage) {
                        final float minPosition = this.selectedIndex - pageCount;
                        firstPage = NumberUtils.clampFloat((float) Math.floor(position), minPosition);
                    } else {
                        float minPosition = this.selectedIndex - pageCount;
                        firstPage = (float) (NumberUtils.clampFloat((float) (Math.ceil(position) - pageCount + 1), minPosition));
                    }
                    pageSpring.setMaxPosition(firstPage);
                    pageSpring.setMinPosition(firstPage);

                    removeCallbacks(pageRunnable);

                    // Detect first run and set the value without animation.
                    if (first) {
                        pageSpring.start(firstPage, 0, SystemClock.uptimeMillis());
                    } else {
                        post(pageRunnable);
                    }
                }
            }

            // Once every dot fits, the window slides back to the first page.
            if ((this.selectedIndex <= pageCount) && firstPage != 0) {
                pageSpring.setMaxPosition(0);
                pageSpring.setMinPosition(0);

                removeCallbacks(pageRunnable);
                post(pageRunnable);

                firstPage = 0;
            }
            // show the indicator and restart the inactivity timeout
            show();
        }
    }
}
