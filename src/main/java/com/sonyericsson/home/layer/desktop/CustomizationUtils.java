package com.sonyericsson.home.layer.desktop;

import android.content.Intent;
import android.util.Log;

import com.sonyericsson.home.data.ShortcutInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Small set of methods that help implementing any DesktopCustomizer style class
 */
public final class CustomizationUtils {
    /**
     * Find a shortcut matching the arguments. If there is more than one
     * matching shortcut only one of them will be returned.
     *
     * @param items the items to search
     * @param name name of the shortcut
     * @param uri shortcut uri in string format
     * @return desktop item containing the shortcut or null if none matched
     */
    public static DesktopItem findShortcut(final ArrayList items, final String name,
            final String uri) {
        // Find a matching shortcut
        try {
            // A uri that fails to parse is logged and treated like no match, so null is returned.
            Intent uriIntent = Intent.parseUri(uri, 0);
            // Items are scanned in list order and the first match is returned.
            for (DesktopItem current : (ArrayList<DesktopItem>) items) {
                if (current.getInfo() instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) current.getInfo();
                    if (info.getName().equals(name)) {
                        // filterEquals compares action, data, type, class and categories but not
                        // extras, so shortcuts that differ only in extras match.
                        if (info.getIntent().filterEquals(uriIntent)) {
                            return current;
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
            Log.w("CustomizationUtils", "Shorcut URI parsing failed", e);
        }
        return null;
    }
}
