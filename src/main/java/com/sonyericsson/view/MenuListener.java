/*
 * Callbacks from ButtonMenu's popup: a chosen row id, and the popup's dismissal.
 */
package com.sonyericsson.view;

public interface MenuListener {
    boolean onItemSelected(long itemId);
    void onDismissed();
}
