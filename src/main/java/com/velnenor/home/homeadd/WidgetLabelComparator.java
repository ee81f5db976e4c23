/*
 * Orders WidgetItemInfo objects by their provider label with String.compareTo, for sorting the
 * widget list.
 */
package com.velnenor.home.homeadd;

import java.util.Comparator;

final class WidgetLabelComparator implements Comparator {
    final WidgetLoadTask wl;

    WidgetLabelComparator(WidgetLoadTask wl) {
        this.wl = wl;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        WidgetItemInfo wi0 = (WidgetItemInfo) arg0;
        WidgetItemInfo wi1 = (WidgetItemInfo) arg1;
        return wi0.providerInfo.label.compareTo(wi1.providerInfo.label);
    }
}
