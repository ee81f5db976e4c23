/*
 * Holds the app tray items as pages and supports drag reordering: pickUpItem removes an item,
 * pickUp moves the drop slot, and drop or cancelPick reinserts it; methods that need a held item
 * throw otherwise. getPosition maps flat positions around the gap at the drop slot. sort shows a
 * sorted copy while keeping the manual order in backupPages, and the sync listener edits both
 * lists. extractLast and shiftPages move overflow items between pages.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.SyncHelper.Syncable;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.PagedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public final class ReorderablePages {
    private int pickedSection;
    private int pickedOffset;
    private int movedIndex;
    private ActivityInfo movedInfo;
    PagedList pages;
    PagedList backupPages;
    
    private int dropOffset = -1;
    private int dropSection = -1;
    
    private ActivityInfo pickedInfo;
    private LinkedList listeners;

    private final Syncable syncListener = new ItemSyncListener(this);

    /**
     * Refills the list from source in order, opening a new page whenever the current one is full;
     * an empty source leaves one empty page.
     */
    private static void fillPages(PagedList list, LinkedList source) {
        int start = 0;
        list.clear();
        list.addPage();
        int sourceSize = source.size();
        for (int i = start; i < sourceSize; i++) {
            // Ensure that there is room for an item on this page
            // or create a new one
            if (list.isPageFull(start)) {
                list.addPage();
                start++;
            }
            
            // Add the item to this page
            list.addToPage(start, source.get(i));
        }
    }
    
    public static boolean isPlaceable(PackageRegistry registry, ActivityInfo activityInfo) {
        // True when the registry shows the activity or has no record of it; false only for a
        // known, hidden activity.
        return registry.isActivityVisible(activityInfo) || !registry.containsActivity(activityInfo);
    }
    
    private void checkPickedUp() {
        if (pickedInfo == null) {
            throw new IllegalStateException("Was not in picked up state");
        }
    }
    
    public ActivityInfo getItem(int position) {
        // setOffset resolves the flat position into the list's current page and offset, which are
        // read right after.
        pages.setOffset(position);
        return (ActivityInfo)pages.get(pages.getCurrentPage(), pages.getOffset());
    }
    
    public void addPage() {
        pages.addPage();
    }
    
    public void pickUp(int section, int offset) {
        // Needs an item already held; clamps the target page to existing pages and the offset to 0
        // through the item count, so the end of a page is a valid slot.
        checkPickedUp();
        dropSection = NumberUtils.clampInt(section, 0, pages.getPageCount() - 1);
        dropOffset = NumberUtils.clampInt(offset, 0, pages.getPageItemCount(dropSection));
    }
    
    public void getPosition(int position, int[] out) {
        pages.setOffset(position);
        out[0] = pages.getCurrentPage();
        out[1] = pages.getOffset();
        // Items at or after the drop slot on its page move one offset later to leave a gap; for
        // example, with the drop slot at page 1 offset 2, an item at page 1 offset 3 reports
        // offset 4.
        if (out[0] == dropSection && out[1] >= dropOffset) {
            out[1]++;
        }
    }

    public void addListener(DataChangeListener listener) {
        if (listeners == null) {
            listeners = new LinkedList();
        }
        listeners.add(listener);
    }
    
    public void setPages(PagedList pages) {
        // While sorted, new pages replace the manual order held in the backup, and the displayed
        // list is left as it is.
        if (backupPages != null) {
            backupPages = pages;
        } else {
            this.pages = pages;
        }
        removeEmptyPages();
    }

    @SuppressWarnings("unchecked")
    public void sort(Comparator c) {
        // Restoring the backup first means a null comparator returns to manual order, and sorting
        // always starts from that order.
        if (backupPages != null) {
            pages = backupPages;
            backupPages = null;
        }

        if (c != null) {
            PagedList src = pages;
            LinkedList l = new LinkedList();
            for (int i = 0, count = src.getPageCount(); i < count; i++) {
                l.addAll(src.getPage(i));
            }
            if (backupPages == null) {
                backupPages = pages;
                // The sorted result goes into a fresh list with the same page size, so the manual
                // order stays intact in backupPages.
                pages = new PagedList(pages.getPageSize());
            }
            Collections.sort(l, c);
            fillPages(pages, l);
        }
    }
    
    public void drop() {
        checkPickedUp();
        pages.insert(dropSection, dropOffset, pickedInfo);
        dropOffset = dropSection = -1;
        pickedInfo = null;
    }
    
    public boolean isEmptyPage(int page) {
        return pages.getPageItemCount(page) == 0;
    }
    
    public Collection toList() {
        ArrayList al = new ArrayList(pages.size());
        for (Object info : pages) {
            al.add(info);
        }
        return al;
    }
    
    public boolean isPageFull(int page) {
        return pages.isPageFull(page);
    }

    public PagedList getPages() {
        return backupPages != null ? backupPages : pages;
    }
    
    public void shiftPages(int startPage) {
        if (movedInfo != null) {
            // Returns an item set aside by extractLast to the end of its page before shifting.
            pages.addToPage(movedIndex, movedInfo);
            movedInfo = null;
            movedIndex = -1;
        }

        // A full page pushes its last item to the start of the next page, after recursively making
        // room there; a page is added when the last page overflows.
        if (isPageFull(startPage)) {
            // The current page is full
            if (startPage == pages.getPageCount() - 1) {
                // Ensure spare room
                pages.addPage();
            }
            
            // Take the last item off this page
            ActivityInfo lastItem = (ActivityInfo)pages.get(startPage, pages.getPageItemCount(startPage) - 1);
            pages.remove(lastItem);
            
            // Re-arrange the next page
            shiftPages(startPage + 1);
            
            // Add the item to the next page
            pages.insert(startPage + 1, 0, lastItem);
        }
    }
    
    public int getCount() {
        return pages.size();
    }
    
    public ActivityInfo pickUpItem(int position) {
        pages.setOffset(position);
        // The item's origin becomes both the picked slot and the initial drop slot.
        dropSection = pickedSection = pages.getCurrentPage();
        dropOffset = pickedOffset = pages.getOffset();
        
        pickedInfo = (ActivityInfo)pages.removeAt(dropSection, dropOffset);
        return pickedInfo;
    }
    
    public int getPageCount() {
        return pages.getPageCount();
    }

    public boolean extractLast(int page) {
        // Only one item is set aside at a time; extracting from another page first puts the
        // earlier one back.
        if (movedInfo != null && movedIndex != page) {
            pages.addToPage(movedIndex, movedInfo);
            movedInfo = null;
            movedIndex = -1;
        }
        
        boolean result = false;
        if (isPageFull(page)) {
            movedIndex = page;
            movedInfo = (ActivityInfo)pages.get(page, pages.getPageItemCount(page) - 1);
            pages.remove(movedInfo);
            result = true;
        }
        return result;
    }

    public int getPickedPosition() {
        checkPickedUp();
        // Adds the item counts of the pages before the picked page; for example, counts 4 and 4
        // with section 2 and offset 1 give 9.
        int position = pickedOffset;
        for (int i = 0; i < pickedSection; i++) {
            position += pages.getPageItemCount(i);
        }
        return position;
    }
    
    public int getDropPosition() {
        checkPickedUp();
        int position = dropOffset;
        for (int i = 0; i < dropSection; i++) {
            position += pages.getPageItemCount(i);
        }
        return position;
    }

    public Syncable getSyncListener() {
        return syncListener;
    }
    
    public void notifyListeners() {
        if (listeners != null) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                DataChangeListener listener = (DataChangeListener)it.next();
                listener.onChanged();
            }
        }
    }
    
    public boolean removeEmptyPages() {
        boolean removed = false;
        int page = 0;
        // Keeps at least one page; the index stays put after a removal because the next page
        // shifts into it.
        while (page < pages.getPageCount() && pages.getPageCount() > 1) {
            if (pages.getPageItemCount(page) == 0) {
                pages.removePage(page);
                removed = true;
            } else {
                page++;
            }
        }
        return removed;
    }
    
    public void cancelPick() {
        checkPickedUp();
        // Moves the drop slot back to the origin and reinserts the item there.
        pickUp(pickedSection, pickedOffset);
        drop();
    }
}
