/*
 * Supplies the items, ids and views for whichever folder FolderModel currently has open, reading
 * each item from the InfoGroupManager by that group and a position. The constructor registers the
 * adapter with the manager. Group change and removal events then call notifyDataSetChanged, but
 * only when the event's UUID matches the open group. As a PaneAdapter it exposes a single pane
 * whose rectangle is filled in by the FolderGrid. Item views come from the IconViewFactory, which
 * picks a bind method from the item's runtime type.
 */
package com.sonyericsson.home.layer.folder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.InfoGroupListener;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.paneview.PaneAdapter;
import com.sonyericsson.paneview.PaneInfo;
import com.sonyericsson.util.ErrorLog;

import java.util.UUID;

/**
 * Adapter supplying the views for the items in the open folder.
 */
public final class FolderAdapter extends BaseAdapter implements
        InfoGroupListener, PaneAdapter {

    private IconViewFactory viewFactory;
    private InfoGroupManager infoSource;
    private FolderGrid locator;
    /**
     * Gives the group that is open right now, so every lookup follows the current folder without
     * the adapter being rebuilt.
     */
    private FolderModel groupProvider;

    /**
     * Construct an adapter.
     * @param viewFactory to produce the item views
     * @param model the model holding the groups
     * @param groupProvider provides the open folder
     * @param locator layout information
     */
    public FolderAdapter(IconViewFactory viewFactory,
            InfoGroupManager model,
            FolderModel groupProvider,
            FolderGrid locator) {
        this.viewFactory = viewFactory;
        this.infoSource = model;
        // From here on, change and removal events reach onGroupChanged and onGroupRemoved; nothing
        // in this class ever removes the listener.
        model.addListener(this);
        this.groupProvider = groupProvider;
        this.locator = locator;
    }

    /**
     * Returns an item.
     * @return the item with the index
     * @param itemIndex the index of an item
     */
    public Info getInfo(final int itemIndex) {
        // The group is resolved at call time, so the same index can return a different item after
        // another folder opens.
        return infoSource.getInfo(groupProvider.getGroup(), itemIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChanged() {
        // Do nothing
    }

    /* For PaneAdapter */
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaneFixed(int pane) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillPaneInfo(int pane, PaneInfo info) {
        // There is only one pane (getPaneCount returns 1), and the grid locator fills its
        // rectangle.
        locator.getItemRect(pane, info);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPaneCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGroupChanged(UUID id) {
        InfoGroup group = groupProvider.getGroup();
        // Events with no folder open, or for another group, are ignored.
        if (group != null && group.getUuid().equals(id)) {
            notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGroupRemoved(UUID id) {
        InfoGroup group = groupProvider.getGroup();
        // When the open group is removed, the list is refreshed and getCount then reports whatever
        // the manager now holds for it.
        if (group != null && group.getUuid().equals(id)) {
            notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        // Ids come from Info.getId in getItemId, so they follow the item rather than its position.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        InfoGroup group = groupProvider.getGroup();
        // With no open group the count is 0.
        return  group != null ? infoSource.getInfoCount(group) : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(final int position) {
        return getInfo(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(final int position) {
        return getInfo(position).getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        // The two types match the activity and shortcut branches in getView, so kindOf must return
        // 0 or 1 for view recycling to work.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(final int position) {
        return IconViewFactory.kindOf(getInfo(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A null item gives a null view; activity and shortcut items are bound into the recycled
        // convertView; any other type logs an error and also returns null.
        Info info = getInfo(position);
        View view = null;
        if (info == null) {
            return view;
        } else if (info instanceof ActivityInfo) {
            view = viewFactory.bindActivity((ActivityInfo) info, convertView);
        } else if (info instanceof ShortcutInfo) {
            view = viewFactory.bindShortcut((ShortcutInfo) info, convertView);
        } else {
            ErrorLog.logError("FolderAdapter", "Info not allowed in folder");
        }
        return view;
    }
}
