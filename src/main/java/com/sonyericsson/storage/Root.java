/*
 * A named tree root; Storage derives a root's file path from getName, so the name decides which
 * file a write replaces.
 */
package com.sonyericsson.storage;

/**
 * The top node of a tree stored under a name through {@link Storage}.
 */
public class Root extends Node {
    private final String name;

    public Root(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
