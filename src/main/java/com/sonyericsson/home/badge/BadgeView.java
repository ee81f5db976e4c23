/*
 * Styles itself in the constructor. A background set by the layout is kept, and only a missing one
 * is replaced by a red rounded bubble with a white border. Text colour, bold type, 12 dp size,
 * padding and a 20 dp minimum size are set only when the view is built in code with no attributes.
 */
package com.sonyericsson.home.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The badge bubble drawn on the top-right corner of an application icon: its text (for example
 * an unread count) on a round red background. Built from a layout it takes the layout's
 * attributes; without attributes it uses its own look.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        if (getBackground() == null) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.rgb(0xd0, 0x10, 0x10));
            // The border is one dp rounded to pixels, but never below one pixel: 1 px at density
            // 0.75, 2 px at density 2.
            bubble.setStroke(Math.max(1, Math.round(density)), Color.WHITE);
            // Half of the smallest height makes the ends round whatever the text width.
            bubble.setCornerRadius(10 * density);
            setBackground(bubble);
        }
        if (attrs == null) {
            setTextColor(Color.WHITE);
            setTypeface(Typeface.DEFAULT_BOLD);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // At density 2 this gives 10 px of padding on each side. The lines below set a 40 px
            // minimum width and height, which the 20 px corner radius turns into a circle.
            int padding = Math.round(5 * density);
            setPadding(padding, 0, padding, 0);
            // At least as wide as high, so a single digit sits in a circle.
            setMinWidth(Math.round(20 * density));
            setMinHeight(Math.round(20 * density));
        }
    }
}
