/*
 * Answers whether the home screen should lay out right to left, by asking RtlUtils about the given
 * context.
 */
package com.sonyericsson.home.bidi;

import android.content.Context;

import com.sonyericsson.util.RtlUtils;

/**
 * Bidirectional layout helpers for the home screen.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True when the context's layout direction is right to left.
     */
    public static boolean isRtl(Context context) {
        return RtlUtils.isRtl(context);
    }
}
