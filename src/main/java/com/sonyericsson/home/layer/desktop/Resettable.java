/*
 * Declares a single invalidate callback for implementers.
 */
package com.sonyericsson.home.layer.desktop;

public interface Resettable {

    void invalidate();
}
