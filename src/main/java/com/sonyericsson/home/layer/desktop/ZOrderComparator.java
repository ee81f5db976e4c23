/*
 * Orders ItemStates by ascending zOrder for drawing, so later entries paint on top.
 */
package com.sonyericsson.home.layer.desktop;

import java.util.Comparator;

final class ZOrderComparator implements Comparator{

    @Override
    public final int compare(Object lhs, Object rhs) {
        ItemState lhs1 = (ItemState)lhs;
        ItemState rhs1 = (ItemState)rhs;
        // Comparing directly rather than subtracting keeps Integer.MIN_VALUE from overflowing the
        // result.
        if (lhs1.zOrder < rhs1.zOrder) {
            return -1;
        } else
        if (lhs1.zOrder > rhs1.zOrder) {
            return 1;
        } else {
            return 0;
        }
    }
}
