/*
 * A last-in-first-out stack built on ArrayList whose peek and pop return null when it is empty
 * instead of throwing. parseSettings uses that null to spot an unmatched </group> and to mean that
 * no enclosing group is open.
 */
package com.sonyericsson.home.customization;

import java.util.ArrayList;

final class GroupStack extends ArrayList
{

    private static final long serialVersionUID = -1520397202726512715L;

    private GroupStack()
    {
    }

    GroupStack(byte unused)
    {
        this();
    }

    public final Object peek()
    {
        return isEmpty() ? null : get(size() - 1);
    }

    public final void push(Object obj)
    {
        add(obj);
    }

    public final Object pop()
    {
        return isEmpty() ? null : remove(size() - 1);
    }
}
