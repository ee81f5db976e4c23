/*
 * Scene node that draws text by measuring a private TextView and drawing it onto the scene canvas.
 * The text is held to two lines with a fading horizontal edge. width4 caps the measured width, and
 * 0 or less means no cap. getAbsoluteX re-measures and copies the measured size into the node, so
 * callers run it after changing text or widthSpec.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.widget.SceneNode;

final class LabelView extends SceneNode {
    /**
     * This field is never assigned, so it stays 0, an unconstrained height spec.
     */
    private int heightSpec;
    TextView textView;
    int noSpec;
    String text;
    int width4;
    int widthSpec;

    private LabelView(Context context, String text, float textSize, int width4) {
        this.textView = new TextView(context);
        this.textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Size 0 with mode 0 is an unconstrained spec, used when no width limit is set.
        this.noSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        this.text = text;
        this.textView.setText(this.text);
        this.textView.setTextSize(0, textSize);
        this.textView.setMaxLines(2);
        this.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.textView.setHorizontalFadingEdgeEnabled(true);
        this.width4 = width4;
        if (this.width4 > 0) {
            // Integer.MIN_VALUE is the at-most mode, so the text may be narrower than width4 but
            // never wider.
            this.widthSpec = View.MeasureSpec.makeMeasureSpec(this.width4, Integer.MIN_VALUE);
        } else {
            this.widthSpec = this.noSpec;
        }
        this.textView.setGravity(81);
        getAbsoluteX();
    }

    LabelView(Context context, String text, float textSize, int width4, byte ignored) {
        this(context, text, textSize, width4);
    }

    final void getAbsoluteX() {
        this.textView.measure(this.widthSpec, this.heightSpec);
        this.width = this.textView.getMeasuredWidth();
        this.height = this.textView.getMeasuredHeight();
    }

    @Override
    public final void onDraw(Canvas canvas, float transformedX, float transformedY) {
        // Null or empty text draws nothing. Otherwise the TextView is laid out at the last
        // measured size and drawn at the transformed position, and the canvas state is restored
        // afterwards.
        if (this.text != null && this.text.length() > 0) {
            canvas.save();
            canvas.translate(transformedX, transformedY);
            this.textView.layout(0, 0, (int) this.width, (int) this.height);
            this.textView.draw(canvas);
            canvas.restore();
        }
    }
}
