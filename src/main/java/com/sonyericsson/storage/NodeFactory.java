/*
 * A converter pair for one class: createNode turns an object into a Node, and createObject
 * rebuilds the object from that Node.
 */
package com.sonyericsson.storage;

/**
 * Turns objects of one class into Nodes and back. Factories are registered per class with
 * {@link NodeManager#register}; nested objects go through {@link NodeManager} as well.
 */
public abstract class NodeFactory {

    public NodeFactory() {
    }

    public abstract Node createNode(Object object);

    public abstract Object createObject(Node node);
}
