/*
 * Converts a DesktopItem to and from a storage Node. The node holds a version number, the item's
 * rectangle as a child keyed by DesktopRect.class, and its info as a child keyed by the info's
 * runtime class. Reading tries the classes listed in infoClasses in order and uses the first child
 * found.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * {@link NodeFactory} implementation for a {@link DesktopItem}
 */
public final class DesktopItemNodeFactory extends NodeFactory {

    /**
     * The order matters: createObject stops at the first listed class that has a child, and if
     * none matches, the item is built with a null info.
     */
    private static final Class[] infoClasses = new Class[] {
        ActivityInfo.class,
        ShortcutInfo.class,
        InfoGroup.class,
        WidgetInfo.class,
        AdvWidgetInfo.class,
    };

    @Override
    public Node createNode(final Object object) {
        DesktopItem item = (DesktopItem) object;
        Node node = new Node();
        // The version is written but createObject does not read it.
        node.putInt("version", 1);
        node.addChild(DesktopRect.class, NodeManager.toNode(item.rect));
        node.addChild(item.info.getClass(), NodeManager.toNode(item.info));
        return node;
    }

    @Override
    public Object createObject(final Node node) {
        Info info = null;
        // The info == null condition ends the search at the first class whose child exists.
        for (int i = 0; i < infoClasses.length && info == null; i++) {
            Node child = node.getChild(infoClasses[i]);
            if (child != null) {
                info = (Info) NodeManager.toObject(infoClasses[i], child);
            }
        }
        DesktopRect rect = (DesktopRect) NodeManager.toObject(
                DesktopRect.class, node.getChild(DesktopRect.class));
        return new DesktopItem(info, rect);
    }

}
