/*
 * Converts an ActivityInfo to a storage node holding its package and class names, and back, so
 * stored infos come back equal to the ones written.
 */
package com.sonyericsson.home.data;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Stores an {@link ActivityInfo} as its package and class names.
 */
public class ActivityInfo$ActivityInfoFactory extends NodeFactory {
    private static final String PACKAGE_KEY = "package";
    private static final String CLASS_KEY = "class";

    @Override
    public Node createNode(Object object) {
        ActivityInfo info = (ActivityInfo) object;
        Node node = new Node();
        node.putString(PACKAGE_KEY, info.getPackageName());
        node.putString(CLASS_KEY, info.getClassName());
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // A missing key reads as null, giving an ActivityInfo with a null name rather than an
        // error.
        return new ActivityInfo(node.getString(PACKAGE_KEY, null), node.getString(CLASS_KEY, null));
    }
}
