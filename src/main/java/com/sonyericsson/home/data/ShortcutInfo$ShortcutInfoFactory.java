/*
 * Converts a ShortcutInfo to a Node and back: the intent is stored as its URI string, the icon
 * resource as two strings, and the icon key and path as they are.
 */
package com.sonyericsson.home.data;

import android.content.Intent;
import android.util.Log;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.net.URISyntaxException;

/**
 * Stores a {@link ShortcutInfo}: label, intent URI and icon (resource, storage key or path).
 */
public class ShortcutInfo$ShortcutInfoFactory extends NodeFactory {
    private static final String LABEL_KEY = "label";
    private static final String INTENT_KEY = "intent";
    private static final String ICON_PACKAGE_KEY = "icon_package";
    private static final String ICON_RESOURCE_KEY = "icon_resource";
    private static final String ICON_KEY_KEY = "icon_key";
    private static final String ICON_PATH_KEY = "icon_path";

    @Override
    public Node createNode(Object object) {
        ShortcutInfo info = (ShortcutInfo) object;
        Node node = new Node();
        node.putString(LABEL_KEY, info.getLabel());
        node.putString(INTENT_KEY, info.getIntentUri());
        Intent.ShortcutIconResource resource = info.getIconResource();
        // Both resource keys are written only when there is a resource, and createObject tests the
        // package key to decide whether to rebuild one.
        if (resource != null) {
            node.putString(ICON_PACKAGE_KEY, resource.packageName);
            node.putString(ICON_RESOURCE_KEY, resource.resourceName);
        }
        node.putString(ICON_KEY_KEY, info.getKey());
        node.putString(ICON_PATH_KEY, info.getIconPath());
        return node;
    }

    @Override
    public Object createObject(Node node) {
        Intent intent = null;
        String uri = node.getString(INTENT_KEY, null);
        if (uri != null) {
            try {
                // Intent.parseUri with flags 0 reverses the intent.toUri(0) that createNode
                // stored.
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                // A bad URI is logged and the shortcut is still restored, with a null intent, so
                // its getIntent returns null.
                Log.w("ShortcutInfoFactory", "Bad stored intent " + uri, e);
            }
        }
        Intent.ShortcutIconResource resource = null;
        String resourcePackage = node.getString(ICON_PACKAGE_KEY, null);
        if (resourcePackage != null) {
            resource = new Intent.ShortcutIconResource();
            resource.packageName = resourcePackage;
            // The resource name may come back null even when the package is present.
            resource.resourceName = node.getString(ICON_RESOURCE_KEY, null);
        }
        return new ShortcutInfo(node.getString(LABEL_KEY, null), intent, resource,
                node.getString(ICON_KEY_KEY, null), node.getString(ICON_PATH_KEY, null));
    }
}
