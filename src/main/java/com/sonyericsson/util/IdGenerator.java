/*
 * Hands out sequential int ids from one static counter, one per call.
 */
package com.sonyericsson.util;

public final class IdGenerator {
    private static int nextId = 0xffaeaa00;

    public static int next() {
        return nextId++;
    }
}
