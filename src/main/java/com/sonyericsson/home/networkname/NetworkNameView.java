package com.sonyericsson.home.networkname;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.home.bidi.Utils;
import com.sonyericsson.xhome.R;

/**
 * A simple view that draws the network name.
 */
public class NetworkNameView extends View {
    private final TextPaint textPaint;
    private String text;
    private final boolean vertical;

    /**
     * Create a new NetworkNameView
     *
     * @param context The Context the view is running in.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public NetworkNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        LinearLayout linearLayout = new LinearLayout(context, attrs);
        // A throwaway LinearLayout parses android:orientation from the same attributes; with no
        // orientation given it is horizontal.
        vertical = linearLayout.getOrientation() == LinearLayout.VERTICAL;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.network_name_text_size));
        // Opaque white.
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setShadowLayer(
                resources.getColor(R.integer.text_shadow_radius),
                resources.getColor(R.integer.text_shadow_dx),
                resources.getColor(R.integer.text_shadow_dy),
                resources.getColor(R.color.text_shadow_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            if (vertical) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The origin moves to the vertical centre. ascent() is negative, so the baseline
                // sits one ascent right of the left padding. After the -90 degree rotation the
                // text reads bottom to top, with glyph tops at the padding.
                canvas.translate(getPaddingLeft() - textPaint.ascent() , getPaddingTop()
                                + (getHeight() / 2));
                canvas.rotate(-90);
                canvas.drawText(text, 0, 0, textPaint);
            } else if (Utils.isRtl(this.getContext())) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // In right-to-left layouts the text is left-aligned at the left padding, with the
                // baseline one ascent below the top padding.
                canvas.drawText(text, getPaddingLeft(), getPaddingTop() - textPaint.ascent(),
                        textPaint);
            } else {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                // Otherwise the text is right-aligned at the right padding, on the same baseline.
                canvas.drawText(text, getWidth() - getPaddingRight(),
                        getPaddingTop() - textPaint.ascent(), textPaint);
            }
        }
    }

    /**
     * Set this views displayed text to a new String value.
     *
     * @param text The text to show
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

}
