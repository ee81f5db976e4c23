/*
 * Orders rects for widget packing, largest first.
 */
package com.sonyericsson.home.layer.desktop;

import android.graphics.RectF;

import java.util.Comparator;

final class SizeComparator implements Comparator{

    final DesktopTransformer owner;

    SizeComparator(DesktopTransformer transformer) {
        owner = transformer;
    }

    // Larger rects first: by height, then by width.
    @Override
    public final int compare(final Object lhs, final Object rhs) {
        RectF lhs1 = (RectF)lhs;
        RectF rhs1 = (RectF)rhs;
        // 100x50 sorts before 200x40; of two rects 50 tall, the one 200 wide comes first; equal
        // sizes return 0.
        if (lhs1.height() > rhs1.height()) {
            return -1;
        } else {
            if (lhs1.height() != rhs1.height()) {
                return 1;
            }
            if (lhs1.width() > rhs1.width()) {
                return -1;
            } else
            if (lhs1.width() == rhs1.width()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
