/*
 * Converts an ArrayList to and from a Node through the shared Elements helper; createObject sizes
 * the new list to the child count, so rebuilding it does not need to grow it.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.util.ArrayList;

/**
 * Stores a {@link ArrayList}: each element under its own class, null elements included.
 */
public class ArrayListFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        return Elements.toNode((ArrayList<?>) object);
    }

    @Override
    public Object createObject(Node node) {
        ArrayList<Object> result = new ArrayList<Object>(node.getChildCount());
        Elements.addTo(result, node);
        return result;
    }
}
