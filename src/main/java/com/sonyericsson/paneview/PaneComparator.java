/*
 * Sorts PaneItems by ascending paneInfo.order through subtraction: for example, orders 2 and 5
 * give -3, which places the first item before the second.
 */
package com.sonyericsson.paneview;

import java.util.Comparator;

final class PaneComparator implements Comparator {
    final PaneView pane;

    PaneComparator(final PaneView p) {
        pane = p;
    }

    @Override
    public int compare(final Object p1, final Object p2) {
        final PaneItem pane1 = (PaneItem) p1;
        final PaneItem pane2 = (PaneItem) p2;
        return pane1.paneInfo.order - pane2.paneInfo.order;
    }
}
