/*
 * One static check that combines the running SDK level with the configuration's layout direction.
 */
package com.sonyericsson.util;

import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Layout direction checks.
 */
public final class RtlUtils {

    private RtlUtils() {
    }

    /**
     * True when the context's configuration lays text and views out right to left. Layout
     * direction exists from API 17 on; before that, layouts are always left to right.
     */
    public static boolean isRtl(Context context) {
        // && short-circuits, so on platforms older than API 17 getLayoutDirection, which they
        // lack, is never called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && context.getResources().getConfiguration().getLayoutDirection()
                        == View.LAYOUT_DIRECTION_RTL;
    }
}
