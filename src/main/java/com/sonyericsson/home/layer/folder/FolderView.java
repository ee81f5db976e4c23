package com.sonyericsson.home.layer.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.xhome.R;

/**
 * The popup used to display items in an expanded folder.
 * It holds a title view and a content view, and draws a bubble
 * with an arrow on one of its sides.
 */
public class FolderView extends ViewGroup {
    /**
     * Creates a popup from inflating the layout XML.
     * @param context the context
     * @param attrs the attributes
     */
    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationCacheEnabled(false);
    }

    /**
     * @return the x coordinate relative to the popup of the arrow tip
     */
    public final float getArrowX() {
        // This is the arrow tip in the popup's coordinates. FolderLayout uses it as the scale
        // pivot.
        return (float) arrowX;
    }

    /**
     * @return the y coordinate relative to the popup of the arrow tip
     */
    public final float getArrowY() {
        return (float) arrowY;
    }

    /** Draw the mesh of drawables making up the bubble. */
    @Override
    protected void dispatchDraw(Canvas c) {
        // The entries are filled in onLayout, so drawing relies on a layout having run first.
        for (int i = 0; i < sideDrawables.length; ++i) {
            sideDrawables[i].draw(c);
        }
        // The bubble is drawn first, and the title and content on top of it.
        super.dispatchDraw(c);
    }

    /**
     * Searches for the next focusable view within this popup.
     * @param focused the current focused view
     * @param direction the direction to look
     * @return the next view to focus, null if it was not found
     */
    @Override
    public View focusSearch(View focused, int direction) {
        // The search is rooted at this popup, so key focus moves only among its descendants. At
        // the edges it returns null.
        return FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }

    /** Called when object is assembled. */
    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.folder_title);
        contentView = findViewById(R.id.content);
    }

    /** Called to get child placement. */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        // when the popup is below or to the right of its anchor, the arrow
        // takes room at the top or left edge of the popup
        int totalW = paddingLeft + contentWidth + paddingRight;
        // These totals exclude the arrow, which each case below adds on its own axis.
        int totalH = paddingTop + contentHeight + paddingBottom;
        int pad_L = 0;
        int pad_R = 0;
        int pad_T = 0;
        int pad_B = 0;
        // Above or below the anchor, the bubble is a left part, an arrow part centred on arrowX,
        // and a right part.
        if (FolderSides.isVerticalSide(arrowSide)) {
            sideDrawables[0] = leftDrawable;
            sideDrawables[1] = arrowSide == FolderSides.TOP ? upMidDrawable : downMidDrawable;
            sideDrawables[2] = rightDrawable;
            // When the popup is below the anchor, the arrow sits at the top edge, so the side
            // parts start arrowSize lower.
            pad_T = arrowSide == FolderSides.BOTTOM ? arrowSize : 0;
            // Centres the arrow part on the tip. For arrowX=150 and a 40 px part, the part spans
            // 130 to 170.
            int x = arrowX - sideDrawables[1].getIntrinsicWidth() / 2;
            sideDrawables[0].setBounds(pad_L, pad_T,
                    x, pad_T + totalH);
            // The arrow part runs the full height, including the arrow.
            sideDrawables[1].setBounds(x, pad_R,
                    x + sideDrawables[1].getIntrinsicWidth(),
                    arrowSize + totalH);
            sideDrawables[2].setBounds(x + sideDrawables[1].getIntrinsicWidth(), pad_T,
                    pad_L + totalW, pad_T + totalH);
        } else {
            // Beside the anchor, the bubble is a top part, an arrow part centred on arrowY, and a
            // bottom part.
            sideDrawables[0] = topDrawable;
            sideDrawables[1] = arrowSide == FolderSides.LEFT ? leftMidDrawable : rightMidDrawable;
            sideDrawables[2] = bottomDrawable;
            // When the popup is right of the anchor, the arrow sits at the left edge, so the parts
            // start arrowSize to the right.
            pad_L = arrowSide == FolderSides.RIGHT ? arrowSize : 0;
            int y = arrowY - sideDrawables[1].getIntrinsicHeight() / 2;
            sideDrawables[0].setBounds(pad_L, pad_R,
                    pad_L + totalW, y);
            sideDrawables[1].setBounds(pad_R, y,
                    arrowSize + totalW,
                    y + sideDrawables[1].getIntrinsicHeight());
            sideDrawables[2].setBounds(pad_L, y + sideDrawables[1].getIntrinsicHeight(),
                    pad_L + totalW, pad_B + totalH);
        }
        int titleW = paddingLeft + contentWidth + paddingRight;
        int titleH = titleHeight;
        // The title starts at the bubble body's corner, past the arrow when the arrow is on the
        // left or top.
        int x = arrowSide == FolderSides.RIGHT ? arrowSize : 0;
        int y = arrowSide == FolderSides.BOTTOM ? arrowSize : 0;
        titleView.layout(x,
                y,
                x + titleW,
                y + titleH);
        // The content is inset by the padding plus the same arrow offset.
        x = (arrowSide == FolderSides.RIGHT ? arrowSize : 0) + paddingLeft;
        y = paddingTop + (arrowSide == FolderSides.BOTTOM ? arrowSize : 0);
        int w = contentWidth;
        int h = contentHeight;
        contentView.layout(x, y, x + w, y + h);
        // The drawable bounds were reset, so the bubble needs a redraw.
        invalidate();
    }

    /** Called to determine size of the component. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        titleView.measure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Set position of arrow and content size.
     * @param newArrowSide one of LEFT, RIGHT, TOP, BOTTOM
     * @param theArrowX arrow coordinate, relative to the root position
     * @param theArrowY arrow coordinate, relative to the root position
     * @param cw the content width
     * @param ch the content height
     */
    final void setArrowLayout(int newArrowSide, int theArrowX, int theArrowY, int cw, int ch) {
        // Only stores the values. The caller lays the view out afterwards for them to take effect.
        arrowSide = newArrowSide;
        contentWidth = cw;
        contentHeight = ch;
        arrowX = theArrowX;
        arrowY = theArrowY;
    }

    /** The three drawables making up the bubble: two side parts and
     * the part with the arrow between them.
     */
    private final Drawable[] sideDrawables = new Drawable[3];
    /**
     * Field initializers run after the super constructor, so getResources() is available here.
     */
    private final Drawable leftDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_side_left);
    private final Drawable rightDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_side_right);
    private final Drawable topDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_side_top);
    private final Drawable bottomDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_side_bottom);
    private final Drawable upMidDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_mid_up);
    private final Drawable downMidDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_mid_down);
    private final Drawable leftMidDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_mid_left);
    private final Drawable rightMidDrawable =
        getResources().getDrawable(R.drawable.home_folder_popup_mid_right);

    private final int paddingLeft =
            getResources().getDimensionPixelOffset(R.dimen.folder_padding_left);
    private final int paddingRight =
            getResources().getDimensionPixelOffset(R.dimen.folder_padding_right);
    private final int paddingTop =
            getResources().getDimensionPixelOffset(R.dimen.folder_padding_top);
    private final int paddingBottom =
            getResources().getDimensionPixelOffset(R.dimen.folder_padding_bottom);
    private final int titleHeight =
            getResources().getDimensionPixelOffset(R.dimen.folder_title_height);
    private final int arrowSize =
            getResources().getDimensionPixelSize(R.dimen.folder_arrow_size);
    private TextView titleView;
    private View contentView;
    private int arrowSide;
    private int arrowX;
    private int arrowY;
    private int contentWidth;
    private int contentHeight;
}
