/*
 * Contract for an item that can be loaded with a Context, unloaded, and report a weight.
 */
package com.velnenor.home.homeadd;

import android.content.Context;

public interface LoadableItem {
    void load(Context context);

    void unload();

    int getWeight();
}
