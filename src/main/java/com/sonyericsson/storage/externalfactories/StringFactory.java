/*
 * Stores a String as the single string field "value" and reads it back, giving the empty string
 * when that field is absent.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Stores a String.
 */
public class StringFactory extends NodeFactory {
    private static final String VALUE_KEY = "value";

    @Override
    public Node createNode(Object object) {
        Node node = new Node();
        node.putString(VALUE_KEY, (String) object);
        return node;
    }

    @Override
    public Object createObject(Node node) {
        return node.getString(VALUE_KEY, "");
    }
}
