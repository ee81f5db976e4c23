/*
 * Subclasses only implement dispatch, and put is the sole entry point that does anything. Because
 * entrySet is always empty, AbstractMap's reads such as get, containsKey and size find nothing.
 */
package com.sonyericsson.advancedwidget.framework;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * Receiving end of the calls an advanced widget makes to its host. Widgets are loaded from other
 * packages and class loaders, so they only see the host as a {@link java.util.Map}, the same way
 * ProxyBase talks to a widget: put(name, argument) calls the function of that name, and put
 * returns its result.
 */
public abstract class Dispatcher extends AbstractMap<Object, Object> {

    /**
     * Calls a function of the host by name.
     *
     * @param func The function to call.
     * @param data The calling data.
     * @return The return value from the called function.
     */
    protected abstract Object dispatch(String func, Object data);

    @Override
    public Object put(Object key, Object value) {
        // A key that is not a String makes this cast throw ClassCastException back to the calling
        // widget.
        return dispatch((String) key, value);
    }

    /**
     * The host holds no entries; it only answers calls.
     */
    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }

    /**
     * Each host is its own, whatever it holds.
     */
    @Override
    public boolean equals(Object o) {
        // AbstractMap would call any two empty maps equal. Comparing identity, with hashCode
        // matching it below, keeps every host distinct, for example as a HashMap key.
        return o == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
