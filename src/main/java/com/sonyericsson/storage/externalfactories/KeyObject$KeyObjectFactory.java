/*
 * Converts a KeyObject to a Node whose only child is the key, tagged with the key's runtime class
 * or null. It rebuilds the key by converting child 0 under that recorded class.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * Stores a {@link KeyObject}: the key as the only child, under its own class.
 */
public class KeyObject$KeyObjectFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        Object key = ((KeyObject) object).key;
        Node node = new Node();
        node.addChild(key == null ? null : key.getClass(), NodeManager.toNode(key));
        return node;
    }

    @Override
    public Object createObject(Node node) {
        return new KeyObject(NodeManager.toObject(node.getChildClass(0), node.getChildAt(0)));
    }
}
