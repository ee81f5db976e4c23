/*
 * Orders Worker's queue by higher priority first, then by lower sequence; e.g. priorities 2 and 5
 * give 5-2 = 3, so the second task comes first.
 */
package com.sonyericsson.motion;

import java.util.Comparator;

final class TaskComparator implements Comparator {
    final Worker worker;

    TaskComparator(final Worker worker) {
        this.worker = worker;
    }

    @Override
    public final int compare(final Object object1, final Object object2) {
        final Task task1 = (Task) object1;
        final Task task2 = (Task) object2;

        final int priority1 = task1.priority;
        final int priority2 = task2.priority;

        if (priority1 != priority2) {
            return priority2 - priority1;
        } else {
            return task1.sequence - task2.sequence;
        }
    }
}
