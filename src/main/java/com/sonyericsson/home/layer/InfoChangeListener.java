/*
 * In this package, called with each Info that group syncing removes.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.Info;

public interface InfoChangeListener {
    void onInfoChanged(Info info);
}
