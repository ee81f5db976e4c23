/*
 * Static helpers for customization: building a shortcut from a title, an intent uri and an icon
 * source, completing relative class names, and a case-insensitive key lookup with a default.
 */
package com.sonyericsson.home.customization;

import android.content.Intent;

import com.sonyericsson.home.data.ShortcutInfo;

import java.net.URISyntaxException;

public final class ShortcutHelper
{

    /**
     * Icon choice: a package and resource name pair wins; otherwise an icon file name is resolved
     * under a fixed customization directory; with neither, the shortcut gets a null icon resource.
     * The uri is parsed with Intent.parseUri, and its URISyntaxException goes to the caller.
     */
    public static ShortcutInfo createShortcutInfo(String title, String uri, String packageName, String resourceName, String iconFile)
        throws URISyntaxException
    {
        Intent.ShortcutIconResource iconResource = null;

        if(packageName != null && resourceName != null)
        {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = packageName;
            iconResource.resourceName = resourceName;
        }
        else
        {
            if(iconFile != null)
                return new ShortcutInfo(title, Intent.parseUri(uri, 0), (new StringBuilder()).append("/etc/customization/content/com/sonyericsson/home/").append(iconFile).toString());
        }
        return new ShortcutInfo(title, Intent.parseUri(uri, 0), iconResource);
    }

    /**
     * Only names that start with '.' get the prefix: ".Main" with package "a.b" becomes
     * "a.b.Main". Full names and null inputs are returned unchanged.
     */
    public static String prefixClassName(String className, String packageName)
    {
        if(packageName != null && className != null && className.startsWith("."))
            className = (new StringBuilder()).append(packageName).append(className).toString();
        return className;
    }

    /**
     * values[0] is the default for a null or unmatched key, so values must not be empty. With keys
     * {"x","y"} and values {"1","2"}, key "Y" gives "2" and key "z" gives "1".
     */
    public static String lookupByKeyIgnoreCase(String keys[], String values[], String key)
    {
        if(key != null)
        {
            for(int i = 0; i < keys.length; i++)
                if(keys[i].equalsIgnoreCase(key))
                    return values[i];

        }
        return values[0];
    }
}
