/*
 * Converts a DesktopRect to and from a storage Node of integer entries. createNode tags each node
 * with version 1, which createObject never reads. When a key is absent, createObject uses 0 for
 * pane, column and row and 1 for each span.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

/**
 * Factory for pickling desktop rects.
 */
public final class DesktopRectFactory extends NodeFactory {

    private static final int VERSION_1 = 1;
    private static final String VERSION_KEY = "version";

    private static final String PANE_KEY = "pane";
    private static final String COLUMN_KEY = "cellx";
    private static final String ROW_KEY = "celly";
    private static final String COLUMN_SPAN_KEY = "spanx";
    private static final String ROW_SPAN_KEY = "spany";

    @Override
    public Node createNode(Object object) {
        DesktopRect item = (DesktopRect)object;
        Node node = new Node();
        // Written so stored nodes carry a format number, although reading currently accepts any
        // node regardless of it.
        node.putInt(VERSION_KEY, VERSION_1);
        node.putInt(PANE_KEY, item.pane);
        node.putInt(COLUMN_KEY, item.column);
        node.putInt(ROW_KEY, item.row);
        node.putInt(COLUMN_SPAN_KEY, item.columnSpan);
        node.putInt(ROW_SPAN_KEY, item.rowSpan);
        return node;
    }

    @Override
    public Object createObject(Node node) {
        DesktopRect item = new DesktopRect();
        item.pane = node.getInt(PANE_KEY, 0);
        item.column = node.getInt(COLUMN_KEY, 0);
        item.row = node.getInt(ROW_KEY, 0);
        // Spans default to 1 rather than 0, so a node lacking them still yields a one-cell rect
        // that isValidRect-style span checks accept.
        item.columnSpan = node.getInt(COLUMN_SPAN_KEY, 1);
        item.rowSpan = node.getInt(ROW_SPAN_KEY, 1);
        return item;
    }

}
