package com.sonyericsson.home.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.xhome.R;

/**
 * Dropped item marker displaying occupied/not occupied status
 */
public class HintView extends View {

    private final Paint paint = new Paint();

    private final RectF bounds = new RectF();
    private final int cornerRadius;

    private Bitmap freeBitmap;
    private Bitmap occupiedBitmap;
    private Bitmap deleteBitmap;

    /**
     * creates a new hint view.
     *
     * @param context the context.
     * @param attrs   defined attributes.
     */
    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.hint_corner_radius);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Request 32-bit decoding so the tiled bitmaps keep per-pixel alpha when drawn through the
        // shader.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        occupiedBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.home_hint_occupied, options);

        freeBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.home_hint_free, options);

        deleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.home_hint_delete, options);
        // Start in the occupied state so the paint has a shader before the first draw; without one
        // the rectangle would be filled with the paint's plain colour.
        setHintType(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are in the view's own coordinates, so only the size matters and the rounded fill
        // covers the whole view.
        bounds.set(0, 0, right - left, bottom - top);
    }

    /**
     * Set if item hint should be displayed in an occupied state, a delete state or an un-occupied state.
     *
     * @param hintType the hint type: 1 for occupied, 3 for delete, anything else for free.
     */
    public void setHintType(int hintType) {
        Bitmap bitmap;
        if (hintType == 1) {
            bitmap = occupiedBitmap;
        } else if (hintType == 3) {
            bitmap = deleteBitmap;
        } else {
            bitmap = freeBitmap;
        }
        // REPEAT tiles the bitmap over any view size. A new shader is built on every call, so the
        // previous state's bitmap is never kept.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setStyle(Paint.Style.FILL);
        // With filtering off, the tiled pixels are not smoothed when the shader draws them.
        paint.setFilterBitmap(false);
        paint.setShader(shader);
        invalidate();
    }

}
