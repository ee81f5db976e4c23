/*
 * A static registry of the factories that store each class. toNode picks the factory by the
 * object's runtime class, and toObject picks it by the class the caller names. classForName turns
 * the class names kept in Node children back into classes, checking registered classes first.
 * Every access to the map holds the map's own lock.
 */
package com.sonyericsson.storage;

import java.util.HashMap;

/**
 * Registry of the factories that store each class. Objects are stored by their runtime class.
 */
public final class NodeManager {
    /**
     * Shared by all threads, so each read and write locks the map itself.
     */
    private static final HashMap<Class<?>, NodeFactory> factories =
            new HashMap<Class<?>, NodeFactory>();

    private NodeManager() {
    }

    /**
     * Registering the same class again replaces the earlier factory.
     */
    public static void register(Class<?> cls, NodeFactory factory) {
        synchronized (factories) {
            factories.put(cls, factory);
        }
    }

    /**
     * Null gives null. Throws IllegalArgumentException for a class with no factory.
     */
    public static Node toNode(Object object) {
        if (object == null) {
            return null;
        }
        // The lookup uses the exact runtime class, so a subclass needs its own registration even
        // if its superclass has one.
        return getFactory(object.getClass()).createNode(object);
    }

    /**
     * Null gives null, so a missing child reads back as null.
     */
    public static Object toObject(Class<?> cls, Node node) {
        if (node == null) {
            return null;
        }
        // The factory comes from the class passed in, not from anything stored in the node.
        return getFactory(cls).createObject(node);
    }

    private static NodeFactory getFactory(Class<?> cls) {
        NodeFactory factory;
        // The lock covers only the lookup; the factory is then called without it.
        synchronized (factories) {
            factory = factories.get(cls);
        }
        if (factory == null) {
            throw new IllegalArgumentException("No NodeFactory registered for " + cls);
        }
        return factory;
    }

    /**
     * The class stored under a name: a registered class, else any loadable one; null if unknown.
     */
    static Class<?> classForName(String name) {
        synchronized (factories) {
            // Registered classes are matched by name first, before any class loading is tried.
            for (Class<?> cls : factories.keySet()) {
                if (cls.getName().equals(name)) {
                    return cls;
                }
            }
        }
        try {
            // Class.forName also initializes the class it loads.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
