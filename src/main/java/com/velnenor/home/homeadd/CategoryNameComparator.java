/*
 * Orders CategoryInfo objects by their titles with String.compareTo, for sorting the category
 * list.
 */
package com.velnenor.home.homeadd;

import java.util.Comparator;

final class CategoryNameComparator implements Comparator {
    final WidgetLoadTask wl;

    CategoryNameComparator(WidgetLoadTask wl) {
        this.wl = wl;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        CategoryInfo catInfo0 = (CategoryInfo) arg0;
        CategoryInfo catInfo1 = (CategoryInfo) arg1;
        final String title0 = catInfo0.getTitle();
        final String title1 = catInfo1.getTitle();
        // Null titles sort after every non-null title, and two null titles compare as equal.
        if (title0 != null) {
            if (title1 != null) {
                return title0.compareTo(catInfo1.getTitle());
            }
            return -1;
        } else if (title1 != null) {
            return 1;
        }
        return 0;
    }
}
