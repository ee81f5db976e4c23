/*
 * Converts an InfoGroup to a storage Node and back. The UUID is stored as its string form, so a
 * reloaded group equals the one saved, though it gets a new Info id.
 */
package com.sonyericsson.home.data;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.util.UUID;

/**
 * Stores an {@link InfoGroup} as its UUID and name.
 */
public class InfoGroup$InfoGroupFactory extends NodeFactory {
    private static final String UUID_KEY = "uuid";
    private static final String NAME_KEY = "name";

    @Override
    public Node createNode(Object object) {
        InfoGroup group = (InfoGroup) object;
        Node node = new Node();
        node.putString(UUID_KEY, group.getUuid().toString());
        node.putString(NAME_KEY, group.getName());
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // The node must hold a UUID string that UUID.fromString accepts, or it throws.
        return new InfoGroup(node.getString(NAME_KEY, null),
                UUID.fromString(node.getString(UUID_KEY, null)));
    }
}
