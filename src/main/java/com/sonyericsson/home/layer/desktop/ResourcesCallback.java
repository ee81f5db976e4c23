/*
 * Resettable whose invalidate only reloads HomeScreenSettings. The controller and resources it
 * stores play no part in that call.
 */
package com.sonyericsson.home.layer.desktop;

import android.content.res.Resources;

import com.quadania.preferences.HomeScreenSettings;

final class ResourcesCallback implements Resettable {
    final DesktopController desktop;
    final Resources resources;

    ResourcesCallback(DesktopController desktopController, Resources resources2) {
        desktop = desktopController;
        resources = resources2;
    }

    public final void invalidate() {
        HomeScreenSettings.reload();
    }
}
