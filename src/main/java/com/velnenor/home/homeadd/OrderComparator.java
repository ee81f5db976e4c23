/*
 * Orders WidgetItemInfo objects by ascending priority through subtraction. For example, priorities
 * 2 and 5 give -3, so the priority-2 item sorts first. The held task is not used by compare.
 */
package com.velnenor.home.homeadd;

import java.util.Comparator;

final class OrderComparator implements Comparator {
    final CategoryLoadTask task;

    OrderComparator(CategoryLoadTask task) {
        this.task = task;
    }

    @Override // java.util.Comparator
    public final int compare(Object item1, Object item2) {
        WidgetItemInfo info1 = (WidgetItemInfo) item1;
        WidgetItemInfo info2 = (WidgetItemInfo) item2;
        return info1.priority - info2.priority;
    }
}
