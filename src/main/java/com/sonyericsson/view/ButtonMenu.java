/*
 * An image button that opens a dropdown list on click and reports the chosen row or the dismissal
 * to a MenuListener. The button owns a DropdownPopup whose click and dismiss handlers read the
 * listener field through the popup's anchor. Visibility and detach events close an open popup.
 */
package com.sonyericsson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

public class ButtonMenu extends ImageButton {

    public static MenuItem createItem(final String title, final int data) {
        return new MenuItem(title, data);
    }

    /**
     * Starts false and becomes true only once onVisibilityChanged reports VISIBLE; until then
     * clicks do not open the popup.
     */
    private boolean visible = false;

    private MenuPopup popup;

    /**
     * Package-private so the popup's handlers can read the current listener when events arrive.
     */
    MenuListener listener = null;

    public ButtonMenu(final Context context) {
        this(context, null);
    }

    public ButtonMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        popup = new DropdownPopup(this, context, attrs);
    }

    /**
     * Clears the popup's items and detaches the listener, so later selections are not reported.
     */
    public final void reset() {
        popup.setAdapter(null);
        listener = null;
    }

    /**
     * Ignores the call unless both arguments are non-null, keeping the adapter and listener set as
     * a pair.
     */
    public final void setAdapterAndListener(final ArrayAdapter adapter, final MenuListener listener) {
        if (adapter != null && listener != null) {
            popup.setAdapter(adapter);
            this.listener = listener;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the button also closes its popup, so no menu stays open without its anchor.
        visible = visibility == View.VISIBLE;
        if (!visible && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        if (visible && !popup.isShowing()) {
            popup.show();
        }
        return super.performClick();
    }
}
