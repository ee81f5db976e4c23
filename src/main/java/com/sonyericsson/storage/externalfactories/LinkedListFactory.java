/*
 * Converts a LinkedList to and from a Node through Elements, which keeps element order and each
 * element's class; reading always yields a new LinkedList.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.util.LinkedList;

/**
 * Stores a {@link LinkedList}: each element under its own class, null elements included.
 */
public class LinkedListFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        return Elements.toNode((LinkedList<?>) object);
    }

    @Override
    public Object createObject(Node node) {
        LinkedList<Object> result = new LinkedList<Object>();
        Elements.addTo(result, node);
        return result;
    }
}
