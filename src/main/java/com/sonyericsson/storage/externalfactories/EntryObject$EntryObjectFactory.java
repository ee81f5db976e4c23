/*
 * Converts an EntryObject to a Node with two children, one under KeyObject.class and one under
 * ValueObject.class. Reading looks each child up by class, so their order does not matter.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * Stores an {@link EntryObject} as a KeyObject child and a ValueObject child.
 */
public class EntryObject$EntryObjectFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        EntryObject entry = (EntryObject) object;
        Node node = new Node();
        // Fixed wrapper classes are used here, not runtime classes; the KeyObject and ValueObject
        // factories record the real key and value classes one level down.
        node.addChild(KeyObject.class, NodeManager.toNode(entry.key));
        node.addChild(ValueObject.class, NodeManager.toNode(entry.value));
        return node;
    }

    @Override
    public Object createObject(Node node) {
        return new EntryObject(
                (KeyObject) NodeManager.toObject(KeyObject.class, node.getChild(KeyObject.class)),
                (ValueObject) NodeManager.toObject(ValueObject.class, node.getChild(ValueObject.class)));
    }
}
