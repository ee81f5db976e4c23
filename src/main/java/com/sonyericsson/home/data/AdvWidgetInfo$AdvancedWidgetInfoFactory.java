/*
 * Converts an AdvWidgetInfo to a storage node and back. Package, class and UUID go in as strings,
 * and the custom settings, when there are any, as a HashMap child made by NodeManager.
 * createObject rebuilds the info from the same keys, so a stored widget keeps its UUID and
 * therefore its equality.
 */
package com.sonyericsson.home.data;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stores an {@link AdvWidgetInfo}: package, class, UUID and, when present, its custom settings as
 * a HashMap child.
 */
public class AdvWidgetInfo$AdvancedWidgetInfoFactory extends NodeFactory {
    private static final String PACKAGE_KEY = "package";
    private static final String CLASS_KEY = "class";
    private static final String UUID_KEY = "uuid";

    @Override
    public Node createNode(Object object) {
        AdvWidgetInfo info = (AdvWidgetInfo) object;
        Node node = new Node();
        node.putString(PACKAGE_KEY, info.getPackageName());
        node.putString(CLASS_KEY, info.getClassName());
        // The UUID is stored in its text form; getUuid must not return null here.
        node.putString(UUID_KEY, info.getUuid().toString());
        HashMap settings = info.getCustomSettings();
        // No child is written when there are no settings.
        if (settings != null) {
            node.addChild(HashMap.class, NodeManager.toNode(settings));
        }
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // The uuid key must be present, because UUID.fromString cannot parse a missing value.
        return new AdvWidgetInfo(node.getString(PACKAGE_KEY, null), node.getString(CLASS_KEY, null),
                UUID.fromString(node.getString(UUID_KEY, null)),
                (HashMap) NodeManager.toObject(HashMap.class, node.getChild(HashMap.class)));
    }
}
