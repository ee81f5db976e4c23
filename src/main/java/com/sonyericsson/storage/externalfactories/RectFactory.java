/*
 * Converts an android.graphics.Rect to a Node of four int fields named by edge, and back again.
 */
package com.sonyericsson.storage.externalfactories;

import android.graphics.Rect;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Stores an {@link Rect} as its four edges.
 */
public class RectFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        Rect rect = (Rect) object;
        Node node = new Node();
        node.putInt("left", rect.left);
        node.putInt("top", rect.top);
        node.putInt("right", rect.right);
        node.putInt("bottom", rect.bottom);
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // An absent edge reads as 0: a node holding only left=5 and right=20 gives Rect(5, 0, 20,
        // 0).
        return new Rect(node.getInt("left", 0), node.getInt("top", 0),
                node.getInt("right", 0), node.getInt("bottom", 0));
    }
}
