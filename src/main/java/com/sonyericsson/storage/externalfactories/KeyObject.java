/*
 * Wraps a map key so that its runtime class can be stored beside it.
 */
package com.sonyericsson.storage.externalfactories;

/**
 * The key of a stored map entry; see {@link HashMapFactory}.
 */
public final class KeyObject {
    final Object key;

    public KeyObject(Object key) {
        this.key = key;
    }
}
