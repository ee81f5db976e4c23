/*
 * Converts a ValueObject to a Node whose only child is the value, tagged with the value's runtime
 * class or null. It rebuilds the value from child 0 under that class, the same way as the key
 * factory.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * Stores a {@link ValueObject}: the value as the only child, under its own class.
 */
public class ValueObject$ValueObjectFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        Object value = ((ValueObject) object).value;
        Node node = new Node();
        node.addChild(value == null ? null : value.getClass(), NodeManager.toNode(value));
        return node;
    }

    @Override
    public Object createObject(Node node) {
        return new ValueObject(NodeManager.toObject(node.getChildClass(0), node.getChildAt(0)));
    }
}
