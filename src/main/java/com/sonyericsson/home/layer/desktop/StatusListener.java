/*
 * Callback for status text messages and a ready signal.
 */
package com.sonyericsson.home.layer.desktop;

public interface StatusListener {
    void onMessage(String str);

    void onReady();
}
