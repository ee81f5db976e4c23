/*
 * Converts a HashMap to a Node and back. Each entry is wrapped as an EntryObject around a
 * KeyObject and a ValueObject and converted through NodeManager. Reading unwraps those objects
 * into a new HashMap.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a {@link HashMap} as one EntryObject child per entry; keys and values keep their classes.
 */
public class HashMapFactory extends NodeFactory {

    @Override
    public Node createNode(Object object) {
        Node node = new Node();
        for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) object).entrySet()) {
            node.addChild(EntryObject.class, NodeManager.toNode(new EntryObject(
                    new KeyObject(entry.getKey()), new ValueObject(entry.getValue()))));
        }
        return node;
    }

    @Override
    public Object createObject(Node node) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            EntryObject entry = (EntryObject) NodeManager.toObject(EntryObject.class,
                    node.getChildAt(i));
            // Children are read in stored order, so if two stored entries carry equal keys, the
            // later one wins through put.
            map.put(entry.key.key, entry.value.value);
        }
        return map;
    }
}
