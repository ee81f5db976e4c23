/*
 * Pairs a wrapped key with a wrapped value, so that HashMapFactory can store one map entry as one
 * node.
 */
package com.sonyericsson.storage.externalfactories;

/**
 * A stored map entry: its key and its value; see {@link HashMapFactory}.
 */
public final class EntryObject {
    final KeyObject key;
    final ValueObject value;

    public EntryObject(KeyObject key, ValueObject value) {
        this.key = key;
        this.value = value;
    }
}
