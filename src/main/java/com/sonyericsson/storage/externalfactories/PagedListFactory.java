/*
 * Converts a PagedList to a Node that holds the page size as an int and one child node per page.
 * Each page node has one child per item, tagged with the item's class. createObject rebuilds the
 * pages in order and appends their items with addToPage.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.util.PagedList;

/**
 * Stores a {@link PagedList}: its page size and one child per page, holding that page's items in
 * order (null gaps included), each under its own class.
 */
public class PagedListFactory extends NodeFactory {
    private static final String PAGE_SIZE_KEY = "pagesize";

    @Override
    public Node createNode(Object object) {
        PagedList list = (PagedList) object;
        Node node = new Node();
        node.putInt(PAGE_SIZE_KEY, list.getPageSize());
        int pages = list.getPageCount();
        for (int page = 0; page < pages; page++) {
            Node pageNode = new Node();
            int count = list.getPageItemCount(page);
            for (int offset = 0; offset < count; offset++) {
                Object item = list.get(page, offset);
                pageNode.addChild(item == null ? null : item.getClass(), NodeManager.toNode(item));
            }
            // PagedList.class here is only a label; createObject reads the page nodes back by
            // index, not by class.
            node.addChild(PagedList.class, pageNode);
        }
        return node;
    }

    @Override
    public Object createObject(Node node) {
        // A missing page size reads as 0, and then isPageFull reports every page as full, since
        // any size is >= 0.
        PagedList list = new PagedList(node.getInt(PAGE_SIZE_KEY, 0));
        int pages = node.getChildCount();
        for (int page = 0; page < pages; page++) {
            Node pageNode = node.getChildAt(page);
            // addPage appends, so the new page's index equals the loop counter and addToPage
            // targets it. addToPage ignores the page size, so a page stored under a larger size
            // keeps all its items.
            list.addPage();
            int count = pageNode.getChildCount();
            for (int offset = 0; offset < count; offset++) {
                list.addToPage(page, NodeManager.toObject(pageNode.getChildClass(offset),
                        pageNode.getChildAt(offset)));
            }
        }
        return list;
    }
}
