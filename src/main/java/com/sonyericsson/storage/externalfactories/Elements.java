/*
 * Holds the element encoding shared by the list and set factories. toNode tags each child with its
 * element's runtime class, or null for a null element. addTo reads the children back in index
 * order and hands each to NodeManager under its recorded class, so mixed-type collections keep
 * each element's type.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeManager;

import java.util.Collection;

/**
 * Stores the elements of a collection as children in order, each under its own class, with null
 * elements kept as null slots.
 */
final class Elements {
    private Elements() {
    }

    static Node toNode(Iterable<?> elements) {
        Node node = new Node();
        for (Object element : elements) {
            node.addChild(element == null ? null : element.getClass(), NodeManager.toNode(element));
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static void addTo(Collection collection, Node node) {
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            collection.add(NodeManager.toObject(node.getChildClass(i), node.getChildAt(i)));
        }
    }
}
