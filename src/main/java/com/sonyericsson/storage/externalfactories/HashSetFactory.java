/*
 * Converts a HashSet to and from a Node through Elements. The stored order is the set's iteration
 * order, which a rebuilt HashSet does not promise to repeat.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.util.HashSet;

/**
 * Stores a {@link HashSet}: each element under its own class, null elements included.
 */
public class HashSetFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        return Elements.toNode((HashSet<?>) object);
    }

    @Override
    public Object createObject(Node node) {
        HashSet<Object> result = new HashSet<Object>();
        Elements.addTo(result, node);
        return result;
    }
}
