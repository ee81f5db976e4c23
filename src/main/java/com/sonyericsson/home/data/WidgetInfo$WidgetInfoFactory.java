/*
 * Converts a WidgetInfo to a Node and back, field by field: the widget id as an int, and the
 * provider class and package as strings. The context passed to the constructor is not kept.
 */
package com.sonyericsson.home.data;

import android.content.Context;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Stores a {@link WidgetInfo} as its widget id and provider names.
 */
public class WidgetInfo$WidgetInfoFactory extends NodeFactory {
    private static final String ID_KEY = "id";
    private static final String CLASS_KEY = "class";
    private static final String PACKAGE_KEY = "package";

    /**
     * The app registers the factory with its context; storing a widget needs nothing from it.
     */
    public WidgetInfo$WidgetInfoFactory(Context context) {
    }

    @Override
    public Node createNode(Object object) {
        WidgetInfo info = (WidgetInfo) object;
        Node node = new Node();
        node.putInt(ID_KEY, info.getAppWidgetId());
        node.putString(CLASS_KEY, info.getClassName());
        node.putString(PACKAGE_KEY, info.getPackageName());
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // A node without an id reads as 0, which WidgetInfo treats as an unbound, pending widget;
        // missing names come back null.
        return new WidgetInfo(node.getInt(ID_KEY, 0), node.getString(CLASS_KEY, null),
                node.getString(PACKAGE_KEY, null));
    }
}
