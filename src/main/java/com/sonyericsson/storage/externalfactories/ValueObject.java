/*
 * Wraps a map value so that its runtime class is stored next to it.
 */
package com.sonyericsson.storage.externalfactories;

/**
 * The value of a stored map entry; see {@link HashMapFactory}.
 */
public final class ValueObject {
    final Object value;

    public ValueObject(Object value) {
        this.value = value;
    }
}
