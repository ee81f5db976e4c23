package com.sonyericsson.home.layer.desktop;

import android.content.Context;

import com.sonyericsson.grid.GridSize;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.SyncHelper.Syncable;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.ErrorLog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A helper class that stores the desktop items of a pane together with
 * the hint and pending items and the methods working on them.
 */
public final class DesktopModelManager {

    private Context context;
    private GridSize gridSize;
    private DesktopItem hintItem;
    private DesktopItem pendingItem;
    private DesktopItem overlappingItem;
    public int pane;
    // All items, including the hint and pending items.
    private ArrayList items = new ArrayList();

    private Syncable itemSyncable = new WidgetSyncable(this);
    private Syncable layoutSyncable = new ItemSyncable(this);

    /**
     * The index is kept as the public pane field.
     */
    public DesktopModelManager(final Context context, final GridSize gridSize, final int index) {
        this.context = context;
        this.gridSize = gridSize;
        pane = index;
    }

    /**
     * Add a hint item
     *
     * @param info the information to be associated with the hint
     * @return index of the inserted item
     */
    public int addHint(final Info info) {
        // The hint is a real entry in items, so it takes part in every overlap and free-space
        // check until clearHint removes it. A second call replaces hintItem but leaves the earlier
        // hint in items.
        hintItem = new DesktopItem(info, new DesktopRect());
        items.add(hintItem);
        return (items.size() - 1);
    }

    /**
     * The pending item is placed on currentPane. The returned index holds only until items
     * changes.
     */
    public int addPending(final Info info, final int currentPane) {
        DesktopRect pendingRect = new DesktopRect();
        pendingRect.pane = currentPane;
        pendingItem = new DesktopItem(info, pendingRect);
        items.add(pendingItem);
        return (items.size() - 1);
    }

    public DesktopItem getItem(final int index) {
        return (DesktopItem) items.get(index);
    }

    public Collection getInfos() {
        ArrayList infos = new ArrayList(items.size());
        for (DesktopItem item : (ArrayList<DesktopItem>) items) {
            infos.add(item.getInfo());
        }
        return infos;
    }

    /**
     * The list is stored as given, not copied, so later changes through either reference are
     * shared. hintItem and pendingItem are not updated to match.
     */
    public void setItems(final ArrayList list) {
        items = list;
    }

    /**
     * Find a free grid position big enough to fit columnSpan:rowSpan.
     *
     * @param columnSpan how many columns the item should span
     * @param rowSpan how many rows the item should span
     * @param pane which pane an item is located on
     * @param rect where a result is stored if a free grid cell was found
     * @return false if no grid cell can be found, true otherwise
     */
    public boolean findFreeSpot(final int columnSpan, final int rowSpan, final int pane,
            final DesktopRect rect) {
        // For example, with 4 columns and columnSpan 2 the range is 2, so x runs from 0 to 2.
        // Positions are tried row by row, starting top left. If the span exceeds the grid the
        // range is negative, nothing is tried and rect is left unchanged. On a false result after
        // trying, rect holds the last position tried.
        int widthCellRange = gridSize.columns - columnSpan;
        int heightCellRange = gridSize.rows - rowSpan;

        for (int y = 0; y <= heightCellRange; y++) {
            for (int x = 0; x <= widthCellRange; x++) {
                boolean isFree = true;

                rect.column = x;
                rect.row = y;
                rect.columnSpan = columnSpan;
                rect.rowSpan = rowSpan;
                rect.pane = pane;

                for (DesktopItem item : (ArrayList<DesktopItem>) items) {
                    if (item.getRect().intersects(rect)) {
                        isFree = false;
                        break;
                    }
                }

                if (isFree) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Move the hint to another grid position
     *
     * @param info information about the item moved with the hint, may be null
     * @param rect desired destination rectangle for the hint item
     * @return true if hint item could move to target rect
     */
    public boolean moveHint(final Info info, final DesktopRect rect) {
        // The hint is skipped in the overlap scan because it now sits on rect itself. The first
        // other item found decides the hint type and becomes the swap target.
        if (hintItem == null) {
            throw new IllegalStateException();
        }

        // When rect equals the current hint rect, the hint type and overlappingItem keep their
        // earlier values and false is returned.
        if (!rect.equals(hintItem.getRect())) {
            hintItem.getRect().copyFrom(rect);

            // Figure out what we overlap with
            // and what the hint type should be

            overlappingItem = null;
            for (DesktopItem item : (ArrayList<DesktopItem>) items) {
                if (item != hintItem && item.getRect().intersects(rect)) {
                    overlappingItem = item;
                    break;
                }
            }

            if (overlappingItem == null) {
                // No overlap
                ((HintInfo) hintItem.getInfo()).setHintType(0);
            } else {
                // Activity or shortcut over a folder, activity or shortcut
                final Info targetInfo = overlappingItem.getInfo();
                if (info != null && (info instanceof ActivityInfo
                        || info instanceof ShortcutInfo)
                        && (targetInfo instanceof InfoGroup
                                || targetInfo instanceof ActivityInfo
                                || targetInfo instanceof ShortcutInfo)) {
                    ((HintInfo) hintItem.getInfo()).setHintType(2);
                } else {
                    // Any other overlap
                    ((HintInfo) hintItem.getInfo()).setHintType(1);
                }
            }
        } else {
            // No change
            return false;
        }

        return true;
    }

    /**
     * Only columns and rows are checked against the grid, not pane. For example, with 4 columns,
     * column 3 and columnSpan 2 gives 5 > 4 and is rejected. The overlap check also counts hint
     * and pending items.
     */
    public boolean addItem(final DesktopItem item) {
        final DesktopRect rect = item.getRect();

        // Out of bounds
        if (rect.column < 0 || rect.column + rect.columnSpan > gridSize.columns
                || rect.row < 0 || rect.row + rect.rowSpan > gridSize.rows)
        {
            return false;
        }

        for (DesktopItem cur : (ArrayList<DesktopItem>)items) {
            if (cur.getRect().intersects(rect)) {
                return false;
            }
        }
        return items.add(item);
    }

    public boolean isFree(final DesktopRect rect) {
        int len = items.size();
        for (int i = 0; i < len; ++i) {
            DesktopItem cur = (DesktopItem) items.get(i);
            if (cur.getRect().intersects(rect)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Add an item at the position of the hint item
     *
     * @param newItem selected information available as a DesktopItem
     * @return index of the added item
     */
    public int addAtHint(final DesktopItem newItem) {
        if (hintItem == null) {
            throw new IllegalStateException();
        }

        // The item takes the hint's rect values, so moving the hint later does not move it. The
        // hint itself stays in items.
        newItem.getRect().copyFrom(hintItem.getRect());
        items.add(newItem);
        return (items.size() - 1);
    }

    public DesktopItem getHint() {
        return hintItem;
    }

    public DesktopItem removeAt(final int index) {
        return (DesktopItem) items.remove(index);
    }

    public boolean containsInfo(final Info info) {
        ArrayList list = items;
        DesktopItem item;
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            item = (DesktopItem) list.get(i);
            if (item.getInfo().equals(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return hint type from available hint item properties.
     */
    public int getHintMode() {
        if (hintItem == null) {
            throw new IllegalStateException();
        }

        HintInfo info = (HintInfo) hintItem.getInfo();
        return info.getHintType();
    }

    public int indexOf(final DesktopItem desktopItem) {
        return items.indexOf(desktopItem);
    }

    /**
     * Returns the first {@link DesktopItem} whose {@link Info} equals the supplied object.
     *
     * @param info item to search for
     * @return a DesktopItem if it was found or null otherwise
     */
    public DesktopItem findItem(final Info info) {
        DesktopItem item;
        ArrayList list = items;

        final int size = list.size();
        for (int i = 0; i < size; i++) {
            item = (DesktopItem) list.get(i);
            if (item.getInfo().equals(info)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Get the desktop item overlapped by the hint item
     *
     * @return desktop item overlapped by the hint item
     */
    public DesktopItem getSwapTarget() {
        // overlappingItem is only meaningful for hint type 2, which moveHint sets when an activity
        // or shortcut is over a folder, activity or shortcut.
        if (getHintMode() != 2) {
            throw new IllegalStateException();
        }

        return overlappingItem;
    }

    /**
     * Remove the first instance of a certain info found
     *
     * @param info selected info to search for
     * @return removed item or null if no match was found
     */
    public DesktopItem removeFirstInfo(final Info info) {
        // Returning right after the remove keeps the for-each from continuing over a modified
        // list.
        for (DesktopItem current : (ArrayList<DesktopItem>)items) {
            if (current.getInfo().equals(info)) {
                items.remove(current);
                return current;
            }
        }
        return null;
    }

    public boolean removeItem(final DesktopItem desktopItem) {
        return items.remove(desktopItem);
    }

    /**
     * Remove all occurrences of a certain info found
     *
     * @param info selected info to search for
     * @return number of removed infos
     */
    public int removeAllInfos(final Info info) {
        // After a removal, the decrements make the loop look at the same index again, which now
        // holds the next item. For example, with infos [A, A, B] and info A, index 0 is removed
        // twice and B is kept, returning 2.
        int removed = 0;
        DesktopItem current = null;
        ArrayList list = items;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            current = (DesktopItem) list.get(i);
            if (current.getInfo().equals(info)) {
                list.remove(i);
                size--;
                removed++;
                i--;
            }
        }
        return removed;
    }

    public DesktopItem getPending() {
        return pendingItem;
    }

    /**
     * Return all items that are released, i.e exclude pending and hint
     * items.
     *
     * @return all released items in this pane
     */
    public ArrayList getCommittedItems() {
        // Works on a copy so the model keeps its hint and pending items.
        ArrayList committed = new ArrayList(items);
        committed.remove(hintItem);
        committed.remove(pendingItem);
        return committed;
    }

    public Syncable getLayoutSyncable() {
        return layoutSyncable;
    }

    public Syncable getItemSyncable() {
        return itemSyncable;
    }

    /**
     * Both app widgets and advanced widgets count.
     */
    public boolean hasWidgets() {
        for (DesktopItem item : (ArrayList<DesktopItem>) items) {
            Info info = item.getInfo();
            if (info instanceof WidgetInfo || info instanceof AdvWidgetInfo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this pane already has a hint item
     *
     * @return true if a hint item exists
     */
    public boolean hasHint() {
        return hintItem != null;
    }

    public void clearHint() {
        // Only logs and continues. When hintItem is null, remove finds nothing unless items holds
        // a null entry.
        if (hintItem == null) {
            ErrorLog.logError("DesktopModelManager",
                    "Remove hint called when no hint was taking place");
        }
        items.remove(hintItem);
        hintItem = null;
    }

    public void clearPending() {
        items.remove(pendingItem);
        pendingItem = null;
    }

    public int getItemCount() {
        return items.size();
    }

    public void save() {
        Root root = new Root("desktop");
        root.putInt("version", 1);
        final ArrayList committed = getCommittedItems();
        // Only committed items are written, so hint and pending items are never saved.
        root.addChild(committed.getClass(), NodeManager.toNode(committed));
        Storage.writeRoot(context, root);
    }

}
