/*
 * Holds one level of a stored object tree and writes it to or reads it from a binary stream. Typed
 * put and get calls fill the values map, and a typed get returns the default when the type does
 * not match. Children go in two parallel lists, class name and node. write and read walk the same
 * layout recursively, so a tree written by write comes back from read with its order, null slots
 * and repeated keys kept.
 */
package com.sonyericsson.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A storable tree node: named int, long and String values, plus an ordered list of children, each
 * keyed by the class of the object it holds. A key may repeat and a child may be null, so
 * collections keep their order, duplicates and null slots.
 */
public class Node {
    /**
     * Tag byte written before each value in write and checked in read; any other tag makes read
     * throw IOException.
     */
    private static final byte TYPE_INT = 'I';
    private static final byte TYPE_LONG = 'J';
    private static final byte TYPE_STRING = 'S';

    /**
     * Keeps insertion order, so write emits keys in the order they were first put. Putting an
     * existing key again replaces its value and type but does not move it.
     */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
    /** Class names of the children, "" for a null slot. */
    private final ArrayList<String> childKeys = new ArrayList<String>();
    /**
     * Parallel to childKeys: index i in both lists describes the same child, and addChild and read
     * always grow the two together.
     */
    private final ArrayList<Node> children = new ArrayList<Node>();

    public Node() {
    }

    /**
     * A key holds one value of any type, so putInt on a key that held a String replaces it, and
     * getString then returns its default.
     */
    public void putInt(String key, int value) {
        values.put(key, Integer.valueOf(value));
    }

    /**
     * Returns def when the key is missing or holds no int.
     */
    public int getInt(String key, int def) {
        Object value = values.get(key);
        // Types are not converted; e.g. putLong("n", 5) followed by getInt("n", -1) gives -1.
        return value instanceof Integer ? ((Integer) value).intValue() : def;
    }

    public void putLong(String key, long value) {
        values.put(key, Long.valueOf(value));
    }

    public long getLong(String key, long def) {
        Object value = values.get(key);
        return value instanceof Long ? ((Long) value).longValue() : def;
    }

    /**
     * A null value removes the key, so it reads back as the default.
     */
    public void putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : def;
    }

    /**
     * Appends a child. A null key marks a null slot (its child is null too).
     */
    public void addChild(Class<?> key, Node child) {
        // The class name is kept instead of the Class so it can be written as text; getChildClass
        // turns it back into a class.
        childKeys.add(key == null ? "" : key.getName());
        children.add(child);
    }

    /**
     * The first child stored under the class, or null when there is none.
     */
    public Node getChild(Class<?> key) {
        // Matches the exact class name and returns the first match only. key must not be null,
        // since its name is read.
        int index = childKeys.indexOf(key.getName());
        return index < 0 ? null : children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Returns null for a null slot; an index outside 0 to getChildCount() - 1 throws.
     */
    public Node getChildAt(int index) {
        return children.get(index);
    }

    /**
     * The class the child at index was stored under, or null for a null slot.
     */
    public Class<?> getChildClass(int index) {
        String name = childKeys.get(index);
        // NodeManager.classForName can also return null, when the stored name no longer resolves.
        return name.length() == 0 ? null : NodeManager.classForName(name);
    }

    /**
     * Layout: the value count, then each key, type byte and payload; then the child count, then
     * each child's key, a presence flag and, if present, the child written the same way. read
     * consumes exactly this order.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            out.writeUTF(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer) {
                out.writeByte(TYPE_INT);
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof Long) {
                out.writeByte(TYPE_LONG);
                out.writeLong(((Long) value).longValue());
            } else {
                out.writeByte(TYPE_STRING);
                out.writeUTF((String) value);
            }
        }
        out.writeInt(children.size());
        for (int i = 0; i < children.size(); i++) {
            out.writeUTF(childKeys.get(i));
            Node child = children.get(i);
            // The flag lets null slots survive a round trip; their key is still written.
            out.writeBoolean(child != null);
            if (child != null) {
                child.write(out);
            }
        }
    }

    /**
     * Adds to whatever this node already holds, so it is meant for a new Node; a key that appears
     * twice keeps the last value read.
     */
    final void read(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            byte type = in.readByte();
            if (type == TYPE_INT) {
                values.put(key, Integer.valueOf(in.readInt()));
            } else if (type == TYPE_LONG) {
                values.put(key, Long.valueOf(in.readLong()));
            } else if (type == TYPE_STRING) {
                values.put(key, in.readUTF());
            } else {
                throw new IOException("Unknown value type " + type);
            }
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            childKeys.add(in.readUTF());
            Node child = null;
            if (in.readBoolean()) {
                child = new Node();
                // The recursion goes as deep as the stored tree.
                child.read(in);
            }
            children.add(child);
        }
    }
}
