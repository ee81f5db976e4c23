/*
 * Receives a completion signal and item clicks, each click passing the clicked object.
 */
package com.velnenor.home.homeadd;

public interface Callback {
    void onComplete();

    void onItemClicked(Object obj);
}
