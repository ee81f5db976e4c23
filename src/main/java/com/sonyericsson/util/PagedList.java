/*
 * Keeps items in an ArrayList of ArrayList pages. Most methods address an item by page index and
 * offset within the page. setOffset, remove, size, compact and iteration walk the pages in order
 * instead. pageSize limits only addLast, isPageFull and insertSplitting, so addToPage and insert
 * can overfill a page. The cursor fields change only in setOffset, so they describe the list as it
 * was at the last setOffset call.
 */
package com.sonyericsson.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list of items kept in pages of a fixed size. Items may be null, which marks a gap. Iterating
 * goes through every page in order, gaps included.
 *
 * A cursor turns a flat position into a page and an offset: {@link #setOffset(int)}, then
 * {@link #getCurrentPage()} and {@link #getOffset()}.
 */
public final class PagedList implements Iterable {
    private final int pageSize;

    /**
     * Each element is one page's ArrayList; because the types are raw, page() casts on every
     * access.
     */
    private final ArrayList pages = new ArrayList();

    /**
     * Cursor page; setOffset writes it together with offset.
     */
    private int currentPage;

    private int offset;

    public PagedList(int pageSize) {
        this.pageSize = pageSize;
    }

    private ArrayList page(int page) {
        // An index outside 0..getPageCount()-1 throws IndexOutOfBoundsException from
        // ArrayList.get.
        return (ArrayList) pages.get(page);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getPageItemCount(int page) {
        return page(page).size();
    }

    public boolean isPageFull(int page) {
        // Uses >= rather than ==, so a page overfilled by addToPage or insert still counts as
        // full.
        return page(page).size() >= pageSize;
    }

    /**
     * Appends an empty page.
     */
    public void addPage() {
        pages.add(new ArrayList());
    }

    public void removePage(int page) {
        pages.remove(page);
    }

    /**
     * Appends the item to the end of the page, whether or not the page is full.
     */
    public void addToPage(int page, Object item) {
        page(page).add(item);
    }

    /**
     * Appends the item to the last page, or to a new page when the last one is full.
     */
    public void addLast(Object item) {
        // With pageSize 2, adding a, b and c gives pages [a, b] and [c]. Only the last page is
        // checked, so room in earlier pages is never refilled.
        if (pages.isEmpty() || isPageFull(pages.size() - 1)) {
            addPage();
        }

        addToPage(pages.size() - 1, item);
    }

    /**
     * Inserts the item at the offset of the page; later items on the page move up by one.
     */
    public void insert(int page, int offset, Object item) {
        page(page).add(offset, item);
    }

    /**
     * Inserts the item at the offset of the page. If the page then holds more than a page of
     * items, it is split: the items past the page size move to a new page right after it.
     */
    public void insertSplitting(int page, int offset, Object item) {
        ArrayList items = page(page);
        items.add(offset, item);
        // With pageSize 3, inserting x at offset 1 of [a, b, c] gives [a, x, b, c], which splits
        // into [a, x, b] and a new page [c]. Only one page is added, so if the page was already
        // overfilled the new page can exceed pageSize too.
        if (items.size() > pageSize) {
            // Copied before the clear: subList is a view onto items, and clearing it removes those
            // same elements.
            ArrayList overflow = new ArrayList(items.subList(pageSize, items.size()));
            items.subList(pageSize, items.size()).clear();
            pages.add(page + 1, overflow);
        }
    }

    public Object get(int page, int offset) {
        return page(page).get(offset);
    }

    /**
     * Moves the cursor to a flat position, counting the items of all pages in order. Empty pages
     * are skipped, so the cursor lands on the page that holds the item at that position.
     */
    public void setOffset(int position) {
        int page = 0;
        int count = pages.size();
        // Pages of sizes 3, 0, 2 and position 4: page 0 leaves 1, the empty page 1 leaves 1, and
        // the cursor lands on page 2 at offset 1. The count - 1 bound stops at the last page, so a
        // position past the end gives an offset beyond that page. With no pages, the cursor is
        // page 0 at the given position.
        while (page < count - 1 && position >= getPageItemCount(page)) {
            position -= getPageItemCount(page);
            page++;
        }

        currentPage = page;
        offset = position;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getOffset() {
        return offset;
    }

    public Object removeAt(int page, int offset) {
        return page(page).remove(offset);
    }

    /**
     * Removes the first occurrence of the item from whichever page holds it.
     *
     * @return true if the item was found
     */
    public boolean remove(Object item) {
        for (int i = 0; i < pages.size(); i++) {
            // ArrayList.remove(Object) matches with equals, so remove(null) deletes the first gap
            // found, scanning pages in order.
            if (page(i).remove(item)) {
                return true;
            }
        }

        return false;
    }

    public Collection getPage(int page) {
        // Returns the page's own list rather than a copy, so changes made through it change this
        // PagedList.
        return page(page);
    }

    /**
     * Total number of items on all pages, gaps included.
     */
    public int size() {
        int size = 0;
        for (int i = 0; i < pages.size(); i++) {
            size += page(i).size();
        }

        return size;
    }

    /**
     * Removes all pages.
     */
    public void clear() {
        // The cursor keeps its last values after a clear.
        pages.clear();
    }

    /**
     * Drops the null gap entries from every page. Pages keep their order, and pages left empty
     * stay.
     */
    public void compact() {
        // Uses the page iterator's remove, so entries can be dropped while walking the page.
        for (int i = 0; i < pages.size(); i++) {
            Iterator it = page(i).iterator();
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public Iterator iterator() {
        return new ItemIterator();
    }

    /**
     * Goes through the items page by page.
     */
    private final class ItemIterator implements Iterator {
        private int page;

        private int index;

        @Override
        public boolean hasNext() {
            // Skips empty and finished pages by moving page and index forward here. Calling
            // hasNext twice therefore gives the same answer, and next can rely on it.
            while (page < pages.size()) {
                if (index < page(page).size()) {
                    return true;
                }
                page++;
                index = 0;
            }

            return false;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // hasNext has already moved to a page that holds index, so this get stays within the
            // page.
            return page(page).get(index++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
