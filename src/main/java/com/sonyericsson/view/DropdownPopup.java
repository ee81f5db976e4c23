/*
 * A ListPopupWindow anchored to a ButtonMenu. Before each show it measures every adapter item to
 * size itself to the widest one, but never narrower than the anchor's content. Item clicks and
 * dismissals go through ItemClickHandler and DismissHandler to the anchor's listener.
 */
package com.sonyericsson.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

import com.sonyericsson.xhome.R;

final class DropdownPopup extends ListPopupWindow implements MenuPopup {
    /** fields **********************************************************/
    private Rect padding = new Rect();

    final ButtonMenu anchor;

    /**
     * Kept so show can walk and measure the items.
     */
    private ListAdapter adapter;

    /** constructors ****************************************************/
    public DropdownPopup(final ButtonMenu anchor, final Context context, final AttributeSet attrs) {
        // With no default style attribute or style resource, only attrs and the setup calls below
        // style the popup.
        super(context, attrs, 0, 0);
        this.anchor = anchor;
        this.setAnchorView(anchor);
        this.setModal(true);
        this.setBackgroundDrawable(anchor.getResources()
                .getDrawable(R.drawable.home_menu_dropdown_panel));
        this.setPromptPosition(POSITION_PROMPT_ABOVE);
        this.setOnDismissListener(new DismissHandler(this, anchor));
        this.setOnItemClickListener(new ItemClickHandler(this, anchor));
    }

    /** methods *********************************************************/
    @Override
    public final void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public final void show() {
        // Compute width
        final int anchorWidth = anchor.getWidth();

        // The adapter must also implement SpinnerAdapter or this cast fails; a null adapter yields
        // zero items and only the anchor width is used.
        final SpinnerAdapter adapter = (SpinnerAdapter) this.adapter;

        int contentWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final int start = 0;
        final int end = adapter == null ? 0 : adapter.getCount();
        final Drawable background = getBackground();
        // Reuses one item view as the convert view while consecutive items share a view type, and
        // starts fresh when the type changes.
        for (int i = start; i < end; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // On the first show the list view may not exist yet, so items are measured without a
            // parent.
            itemView = adapter.getView(i, itemView, getListView());

            // Views without layout params get wrap-content params before being measured.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Unspecified specs let each item report its natural width.
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

        // Adds the background's horizontal padding so the widest item fits inside the panel's
        // frame.
        if (adapter != null && background != null) {
            background.getPadding(padding);
            contentWidth += padding.left + padding.right;
        }

        // For example, an anchor 200 wide with padding 10 and 10 gives 180; a widest item of 120
        // plus background padding 8 and 8 gives 136, so the width is 180.
        int width = Math.max(contentWidth, anchorWidth - anchor.getPaddingLeft() - anchor.getPaddingRight());
        this.setContentWidth(width);

        // Compute horizontal offset
        int backgroundOffset = 0;
        if (getBackground() != null) {
            getBackground().getPadding(padding);
            // Shifting left by the background's left padding, then right by the anchor's left
            // padding, lines the list content up with the anchor's content; with 8 and 10 the
            // offset is +2.
            backgroundOffset = -padding.left;
        }
        this.setHorizontalOffset(backgroundOffset + anchor.getPaddingLeft());

        // The popup does not need the input method
        this.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        super.show();

        // Set after super.show because the list view is only created while showing.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
}
