package com.sonyericsson.util;

import android.content.Context;
import android.view.View;

/**
 * Layout direction checks.
 */
public final class RtlUtils {

    private RtlUtils() {
    }

    /**
     * True when the context's configuration lays text and views out right to left.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}
