/*
 * Strategy that draws a given view into a bitmap.
 */
package com.sonyericsson.util;

import android.graphics.Bitmap;
import android.view.View;

public interface ViewRenderer {
    Bitmap render(View view);
}
