package com.sonyericsson.advancedwidget.framework;

import java.util.Map;

/**
 * The base class of proxies to wrapped advanced widget classes.
 */
public class ProxyBase {
    /**
     * The map wrapped by this proxy.
     */
    private Map values;

    /**
     * Creates a new ProxyBase wrapping the specified values.
     *
     * @param values The map wrapped.
     */
    protected ProxyBase(Map values) {
        this.values = values;
    }

    /**
     * Puts the value into the map.
     *
     * @param key The key as well as the method name of the value to put.
     * @param value The value to put.
     * @return The return value of the specified method.
     */
    protected final Object putValue(String key, Object value) {
        // This relies on the wrapped map treating the key as a method name, as described above.
        // Its put result is passed straight back to the caller.
        return values.put(key, value);
    }
}
