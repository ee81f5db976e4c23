package com.sonyericsson.home.layer.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.xhome.R;

/**
 * Root layout for the expanded folder. The root positions
 * the contents of the folder so that the arrow ends up pointing
 * towards the source rectangle of the folder.
 */
public class FolderLayout extends ViewGroup {

    /**
     * Popup is in the closed state, not shown on screen.
     */
    private static final int CLOSED = 0;
    /**
     * Popup state is starting to open.
     */
    private static final int OPEN1 = 1;
    /**
     * Popup state is open.
     */
    private static final int OPEN2 = 2;
    private static final String TAG = "FolderLayout";

    private FolderView folderView;
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;
    private int state = CLOSED;
    private final Rect anchorRect = new Rect();
    private int itemCount;
    private boolean animate;
    private FolderGrid locator;
    private int contentWidth;
    private int contentHeight;
    private final int arrowSize;
    private int arrowSide;
    private int maxCols;
    private int maxRows;

    /**
     * Creates the view from inflating the layout XML with
     * the supplied attributes.
     * @param context the context
     * @param attrs the attributes used for creation
     */
    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layer starts hidden. It becomes visible only in onLayout, on the first pass with a
        // real size after show().
        setVisibility(View.INVISIBLE);
        paddingLeft = getResources().getDimensionPixelOffset(R.dimen.folder_padding_left);
        paddingRight = getResources().getDimensionPixelOffset(R.dimen.folder_padding_right);
        paddingTop = getResources().getDimensionPixelOffset(R.dimen.folder_padding_top);
        paddingBottom = getResources().getDimensionPixelOffset(R.dimen.folder_padding_bottom);
        arrowSize = getResources().getDimensionPixelSize(R.dimen.folder_arrow_size);
        maxCols = getResources().getInteger(R.integer.folder_max_cols);
        maxRows = getResources().getInteger(R.integer.folder_max_rows);
        setAnimationCacheEnabled(false);
    }

    /**
     * Returns the contained folder view.
     * @return the folder view
     */
    public final View getFolderView() {
        return folderView;
    }

    /**
     * Called when the folder is shown. The animation is not started until a
     * layout pass has completed.
     * @param bounds the source rectangle for the animation
     * @param size the number of items in the folder
     * @param animate true if the open and close animations should be shown
     */
    public final void show(Rect bounds, int size, boolean animate) {
        // The bounds are copied into this Rect, so the caller may reuse or change its own Rect
        // afterwards without moving the popup.
        anchorRect.set(bounds);
        itemCount = size;
        this.animate = animate;
        // Only a closed folder moves to OPEN1. A repeated show() is logged, but it still updates
        // the anchor and count and requests layout.
        switch (state) {
            case CLOSED:
                state = OPEN1;
                break;
            default:
                ErrorLog.logError(TAG, "show() invoked while not hidden");
                break;
        }
        // The open animation and the switch to VISIBLE happen in onLayout, once this layout pass
        // gives the view a size.
        requestLayout();
    }

    /**
     * Called when the folder is hiding.
     * @param animate true if the open and close animations should be shown
     */
    public final void hide(boolean animate) {
        switch (state) {
            case OPEN1:
                // In OPEN1 the layer was never made visible, so no close animation is needed.
                // Leaving OPEN1 also stops onLayout from showing it later.
                state = CLOSED;
                break;
            case OPEN2:
                state = CLOSED;
                if (animate) {
                    // The whole layer fades out while the popup shrinks toward the arrow tip. Both
                    // take 300 ms.
                    AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnim.setDuration(300);
                    startAnimation(alphaAnim);
                    ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                            Animation.ABSOLUTE, folderView.getArrowX(),
                            Animation.ABSOLUTE, folderView.getArrowY());
                    scaleAnim.setDuration(300);
                    folderView.startAnimation(scaleAnim);
                    // The parent keeps drawing a child while an animation is attached to it, so
                    // the fade-out still plays after the layer turns invisible.
                    setVisibility(View.INVISIBLE);
                } else {
                    setVisibility(View.INVISIBLE);
                }
                break;
            default:
                ErrorLog.logError(TAG, "hide() invoked while hidden");
                break;
        }
    }

    /**
     * Returns the intrinsic height of the open folder drawable.
     * @return the height
     */
    public final int getOpenFolderHeight() {
        // Requires a drawable set through setOpenFolderDrawable first.
        return openFolderDrawable.getIntrinsicHeight();
    }

    /**
     * Returns the intrinsic width of the open folder drawable.
     * @return the width
     */
    public final int getOpenFolderWidth() {
        return openFolderDrawable.getIntrinsicWidth();
    }

    /**
     * Draw the content of the layout. This draws the large folder acting
     * as the opened folder.
     * @param canvas the canvas to draw on
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (openFolderDrawable != null) {
            // The open-folder image covers the anchor rectangle. It is drawn before the children,
            // so the popup paints on top of it.
            openFolderDrawable.setBounds(anchorRect);
            openFolderDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Called when XML tree has been inflated.
     */
    @Override
    protected void onFinishInflate() {
        // find content views, have to go through the hierarchy
        folderView = (FolderView) findViewById(R.id.folder_view);
    }

    /**
     * Fills in all the views of the content inside the popup,
     * determines the location of the content view and the location of the
     * arrow.
     * @param changed unused
     * @param left the left coordinate of the new position of the view
     * @param top the top coordinate of the new position of the view
     * @param right the right coordinate of the new position of the view
     * @param bottom the bottom coordinate of the new position of the view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until a locator is set, the state stays OPEN1, so show() takes effect on a later pass.
        if (null == locator) {
            // Locator not set yet, nothing to lay out.
            return;
        }

        int w = right - left;
        int h = bottom - top;
        // With a zero size the state stays OPEN1, and the layer is shown on the next pass that has
        // a real size.
        if (w == 0 || h == 0) {
            // We can't place the arrow anywhere sensible until the view
            // gets a real size assigned.
            return;
        }

        int cellWidth = locator.getCellWidth();
        int cellHeight = locator.getCellHeight();

        // Using n - 1 makes "n / cols + 1" a ceiling division with at least one row. With 9 items
        // and 4 columns: 8 / 4 + 1 = 3 rows. With 8 items: 7 / 4 + 1 = 2 rows.
        int rawItemCount = Math.max(0, itemCount - 1);

        // Pick top or bottom.
        int verticalSide;
        // Pick the side with more room. A tie goes to BOTTOM.
        if (anchorRect.top > (h - anchorRect.bottom)) {
            verticalSide = FolderSides.TOP;
        } else {
            verticalSide = FolderSides.BOTTOM;
        }

        // Pick left or right.
        int horizontalSide;
        // A tie goes to RIGHT.
        if (anchorRect.left > (w - anchorRect.right)) {
            horizontalSide = FolderSides.LEFT;
        } else {
            horizontalSide = FolderSides.RIGHT;
        }

        // Figure out how many columns and rows we have room for, assuming
        // we go in the vertical direction.

        // There is room for this much if we assume up or down.
        int availableH = (verticalSide == FolderSides.TOP) ?
                anchorRect.top : (h - anchorRect.bottom);
        int horizontalVerticalCols = Math.min(
                (w - paddingLeft - paddingRight) / cellWidth, maxCols);
        // Above or below the anchor, the arrow takes vertical space, so it is subtracted from the
        // height here.
        int horizontalVerticalRows = Math.min(
                (availableH - paddingTop - paddingBottom - arrowSize) / cellHeight, maxRows);

        // We need this many rows for the actual number of icons
        int horizontalVerticalItemRows = rawItemCount / horizontalVerticalCols + 1;

        // This is how much room there is sideways.
        int availableW = (horizontalSide == FolderSides.LEFT) ?
                anchorRect.left : (w - anchorRect.right);
        // Beside the anchor, the arrow takes horizontal space instead.
        int verticalHorizontalCols = Math.min(
                (availableW - paddingLeft - paddingRight - arrowSize) / cellWidth, maxCols);

        // Rows that fit, and rows needed for the icons, when the popup
        // is placed beside the anchor.
        int verticalHorizontalRows =
            Math.min((h - paddingTop - paddingBottom) / cellHeight, maxRows);
        // This is the number of rows the items need at verticalHorizontalCols columns, worked out
        // the same way as horizontalVerticalItemRows.
        int verticalHorizontalItemCols = (verticalHorizontalCols > 0) ?
                rawItemCount / verticalHorizontalCols + 1 : 0;

        // Go above/below or beside the selected cell, whichever
        // gets the most cells in total.
        if (horizontalVerticalCols * horizontalVerticalRows
                >= verticalHorizontalCols * verticalHorizontalRows) {
            // On equal cell capacity, above/below wins over beside.
            arrowSide = verticalSide;
        } else {
            arrowSide = horizontalSide;
        }

        int cols;
        if (FolderSides.isVerticalSide(arrowSide)) {
            cols = horizontalVerticalCols;
        } else {
            cols = verticalHorizontalCols;
        }
        // Rows are the smaller of what fits and what the items need. If 3 rows are needed and 2
        // fit, the content is 2 rows high.
        int rowCount =
                FolderSides.isVerticalSide(arrowSide) ?
                        Math.min(horizontalVerticalRows, horizontalVerticalItemRows) :
                        Math.min(verticalHorizontalRows, verticalHorizontalItemCols);
        // The grid gets the column count before sizes are fixed, so its item rects match this
        // layout.
        locator.setColumnCount(cols);
        contentWidth = cols * cellWidth;
        contentHeight = rowCount * cellHeight;

        // The arrow adds width only when the popup sits beside the anchor, and height only when it
        // sits above or below.
        int totalW = paddingLeft + contentWidth + paddingRight +
                (FolderSides.isVerticalSide(arrowSide) ? 0 : arrowSize);
        int totalH = paddingTop + contentHeight + paddingBottom +
                (FolderSides.isVerticalSide(arrowSide) ? arrowSize : 0);

        int x;
        int y;

        if (FolderSides.isVerticalSide(arrowSide)) {
            // Centre the popup on the anchor and clamp it to the left edge, then shift it left by
            // any overflow past the right edge. With w=480, totalW=300 and centerX=400: x=250,
            // overflow 70, x=180. The right shift runs last, so when totalW > w, x ends up
            // negative.
            x = Math.max(0, anchorRect.centerX() - totalW / 2);
            x -= Math.max(0, x + totalW - w);
            // TOP puts the popup's bottom edge at the anchor's top. BOTTOM puts its top edge at
            // the anchor's bottom.
            y = (arrowSide == FolderSides.TOP) ?
                    anchorRect.top - totalH : anchorRect.bottom;
        } else {
            // LEFT puts the popup's right edge at the anchor's left. RIGHT puts its left edge at
            // the anchor's right.
            x = (arrowSide == FolderSides.LEFT) ?
                    anchorRect.left - totalW : anchorRect.right;
            // Same centring and clamping as for x, along the vertical axis.
            y = Math.max(0, anchorRect.centerY() - totalH / 2);
            y -= Math.max(0, y + totalH - h);
        }

        int arrowX;
        int arrowY;
        // The arrow tip is given in the popup's own coordinates. It sits on the anchor edge facing
        // the popup, centred on the other axis.
        switch (arrowSide) {
            case FolderSides.LEFT:
                arrowX = anchorRect.left - x;
                arrowY = anchorRect.centerY() - y;
                break;
            case FolderSides.RIGHT:
                arrowX = anchorRect.right - x;
                arrowY = anchorRect.centerY() - y;
                break;
            case FolderSides.TOP:
                arrowX = anchorRect.centerX() - x;
                arrowY = anchorRect.top - y;
                break;
            case FolderSides.BOTTOM:
                arrowX = anchorRect.centerX() - x;
                arrowY = anchorRect.bottom - y;
                break;
            default:
                // arrowSide is always assigned one of the four sides above.
                throw new IllegalStateException();
        }
        // This must come before folderView.layout, because FolderView.onLayout reads these values.
        folderView.setArrowLayout(arrowSide, arrowX, arrowY,
                contentWidth, contentHeight);
        folderView.layout(x, y, x + totalW, y + totalH);
        // Only the first completed layout after show() starts the animation. Later relayouts leave
        // it alone.
        if (state == OPEN1) {
            state = OPEN2;
            if (animate) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(300);
                startAnimation(alphaAnim);
                // The popup grows from the arrow tip just passed to setArrowLayout. The scale runs
                // 350 ms with a strong deceleration; the fade runs 300 ms.
                ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                        Animation.ABSOLUTE, folderView.getArrowX(),
                        Animation.ABSOLUTE, folderView.getArrowY());
                scaleAnim.setDuration(350);
                scaleAnim.setInterpolator(new DecelerateInterpolator(3));
                folderView.startAnimation(scaleAnim);
            }
            // The layer becomes visible whether or not it animates.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the measurement pass to the views in the popup.
     * @param widthMeasureSpec the width spec
     * @param heightMeasureSpec the height spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The popup is measured with the layer's own specs. Its real bounds are set in onLayout.
        folderView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the grid that has the knowledge of where the
     * items in the grid are located.
     * @param locator the grid with the bounds of the grid
     */
    public void setLocator(FolderGrid locator) {
        this.locator = locator;
    }

    /**
     * Set the drawable that will be used as the contents of the open
     * folder.
     * @param aDrawable the drawable of the open folder
     */
    public void setOpenFolderDrawable(Drawable aDrawable) {
        openFolderDrawable = aDrawable;
        // dispatchDraw paints this drawable, so the change needs a redraw.
        invalidate();
    }

    /**
     * Drawable that contains the opened folder image, drawn over the
     * anchor rectangle.
     */
    private Drawable openFolderDrawable;
}
