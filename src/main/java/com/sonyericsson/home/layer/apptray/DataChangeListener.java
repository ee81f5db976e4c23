/*
 * Callback contract for being told that tray data changed.
 */
package com.sonyericsson.home.layer.apptray;

public interface DataChangeListener {
    void onChanged();
}
