/*
 * Draws a source bitmap with a faded mirror copy, to its right in mode 1 or below it in any other
 * mode. The constructor builds the mirror once. It skips the transparent margin on the reflecting
 * edge and draws the flipped source into a half-size bitmap. It scales that up to a quarter of the
 * source's width or height, then fades it with a DST_IN gradient. draw and the intrinsic size use
 * source plus reflection, or only the source after disableReflection.
 */
package com.sonyericsson.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A drawable that renders a reflection.
 */
public final class ReflectionDrawable extends Drawable {
    /**
     * The paint used to fade the edge of the reflection.
     */
    Paint paint = new Paint();

    private Bitmap sourceBitmap;

    private int sourceWidth;
    private int sourceHeight;

    private boolean reflectionEnabled = true;

    /**
     * The number of fully transparent rows at the bottom of the source.
     */
    private int contentTop;

    /**
     * Width and height of source plus reflection, reported while the reflection is enabled.
     */
    private int reflectedWidth;
    private int fullHeight;

    private Bitmap reflection;

    /**
     * 1 for a side reflection, otherwise a bottom reflection.
     */
    private int mode = 0;
    private int contentLeft;

    /**
     * Creates a new instance.
     *
     * @param source The bitmap to reflect.
     * @param mode The mode to use
     */
    public ReflectionDrawable(final Bitmap source, final int mode) {
        // DST_IN keeps the reflection's colours but multiplies their alpha by the gradient's
        // alpha, which applies the fade.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mode = mode;
        buildReflection(source);
    }

    /**
     * Counts the fully transparent rows from the bottom of the bitmap.
     */
    private static int computeAlphaOffset(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int top = 0;
        for (int y = height - 1; y >= 0; --y) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int mask = 0xff000000;
            for (int i : row) {
                // Any pixel with non-zero alpha ends the scan, so counting stops at the first
                // visible row; an all-transparent bitmap returns its full height.
                if ((i & mask) >>> 24 != 0) {
                    return top;
                }
            }
            top++;
        }
        return top;
    }

    private void buildReflection(final Bitmap source) {
        sourceBitmap = source;
        if (source != null) {
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();

            if (mode == 1) {
                // For example, a 200x100 source gets a 50-pixel-wide reflection, making the
                // drawable 250x100.
                int reflectionWidth = sourceWidth / 4;

                int width = source.getWidth();
                int height = source.getHeight();
                int contentLeft = 0;
                int mask = 0xff000000;
                // Count the fully transparent columns from the right edge.
                outer: for (int x = width - 1; x >= 0; --x) {
                    for (int y = 0; y < height; ++y) {
                        if ((source.getPixel(x, y) & mask) >>> 24 != 0) {
                            break outer;
                        }
                    }
                    contentLeft += 1;
                }
                this.contentLeft = contentLeft;

                reflectedWidth = sourceWidth + reflectionWidth;
                fullHeight = sourceHeight;

                Matrix matrix = new Matrix();
                // Mirror horizontally at half scale; the pre-translation maps column sourceWidth -
                // contentLeft to x 0, so the transparent right margin is skipped.
                matrix.setScale(-0.5f, 0.5f);
                matrix.preTranslate(-((sourceWidth - contentLeft)), 0);
                Bitmap temp = Bitmap.createBitmap(reflectionWidth / 2, sourceHeight / 2,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(temp);
                canvas.drawBitmap(source, matrix, null);

                // Scaling the half-size image back up with filtering softens the reflection;
                // recycle frees the temporary at once.
                reflection = Bitmap.createScaledBitmap(temp, reflectionWidth, sourceHeight, true);
                temp.recycle();

                // Alpha runs from 0x40 next to the source down to 0 at the outer edge.
                final LinearGradient shader = new LinearGradient(0, 0, reflectionWidth, 0,
                        0x40000000, 0x00000000, Shader.TileMode.REPEAT);
                paint.setShader(shader);

                // Retargeting the canvas onto the scaled bitmap applies the DST_IN fade to the
                // reflection itself.
                canvas.setBitmap(reflection);
                canvas.drawRect(0, 0, reflectionWidth, sourceHeight, paint);
            } else {
                int reflectionHeight = sourceHeight / 4;
                // contentTop counts transparent rows at the bottom, so the mirror starts from the
                // lowest visible row.
                contentTop = computeAlphaOffset(source);

                reflectedWidth = sourceWidth;
                fullHeight = sourceHeight + reflectionHeight;

                Matrix matrix = new Matrix();
                // Vertical mirror at half scale: row sourceHeight - contentTop maps to y 0 of the
                // temporary bitmap.
                matrix.setScale(0.5f, -0.5f);
                matrix.preTranslate(0, -((sourceHeight - contentTop)));
                Bitmap temp = Bitmap.createBitmap(sourceWidth / 2, reflectionHeight / 2,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(temp);
                canvas.drawBitmap(source, matrix, null);

                reflection = Bitmap.createScaledBitmap(temp, sourceWidth, reflectionHeight, true);
                temp.recycle();

                final LinearGradient shader = new LinearGradient(0, 0, 0, reflectionHeight,
                        0x40000000,
                        0x00000000, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                canvas.setBitmap(reflection);
                canvas.drawRect(0, 0, sourceWidth, reflectionHeight, paint);
            }
        } else {
            // A null source yields zero intrinsic width and height whether or not the reflection
            // is enabled.
            sourceWidth = 0;
            sourceHeight = 0;
            reflectedWidth = 0;
            fullHeight = 0;
        }
    }

    public void disableReflection() {
        reflectionEnabled = false;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (reflectionEnabled) {
            if (mode == 1) {
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                // The reflection starts after the source's full width, so any transparent margin
                // the mirror skipped still lies between them.
                canvas.drawBitmap(reflection, sourceWidth, 0, null);
            } else {
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.drawBitmap(reflection, 0, sourceHeight, null);
            }
        } else {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Disabling only changes drawing and reported size; the reflection bitmap built in the
        // constructor is kept.
        return reflectionEnabled ? fullHeight : sourceHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return reflectionEnabled ? reflectedWidth : sourceWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }
}
