/*
 * Implements FolderPresenterHost by forwarding the presenter's requests to the controller's views.
 * folderLayout handles size, showing and hiding, paneView handles scrolling, drag freezing and
 * focus, and titleView shows the title. It reads the controller's package fields directly, so
 * paneView and adapter must already be set by FolderInitializer before any method that uses them
 * runs. Opening and closing also send an accessibility announcement when accessibility is enabled.
 * Auto-scroll sets the controller's scrollStep and posts or removes its scrollRunnable on the pane
 * view.
 */
package com.sonyericsson.home.layer.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.IconEntry;
import com.sonyericsson.xhome.R;

final class FolderBridge implements FolderPresenterHost {
    final FolderController owner;

    FolderBridge(FolderController controller) {
        this.owner = controller;
    }

    @Override
    public int getHeight() {
        // This is the size of the open-folder drawable, which setGroup must have set first.
        return owner.folderLayout.getOpenFolderHeight();
    }

    @Override
    public Info getInfo(int index) {
        return owner.adapter.getInfo(index);
    }

    @Override
    public void getDragBounds(Rect bounds) {
        owner.paneView.getGlobalVisibleRect(bounds);
    }

    @Override
    public void animateOpen(Rect bounds, int count, boolean transition) {
        // Attaching the adapter and resetting the scroll to 0 on every open makes each folder
        // start at its first row.
        owner.paneView.setAdapter(owner.adapter);
        owner.paneView.setScrollPosition(0.0f);
        FolderLayout folderLayout = owner.folderLayout;
        // Both branches pass transition on as the animate flag; show only moves a closed layout to
        // its opening state, and the next layout pass places and animates it.
        if (transition) {
            folderLayout.show(bounds, count, true);
        } else {
            folderLayout.show(bounds, count, false);
        }
        // Folder window opened,
        // inform user it was opened
        if (owner.accessibility.isEnabled()) {
            String message = owner.context.getString(R.string.home_accessibility_folder_opened);
            owner.accessibility.sendEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, message);
        }
    }

    @Override
    public void setDragView(View view) {
        // Starts the drag with the controller's drag listener, which is told when the transfer
        // starts or is cancelled.
        owner.dragSource.beginTransfer(owner.transferListener, view, owner.paneView);
    }

    @Override
    public void setGroup(InfoGroup group) {
        IconCache iconCache = owner.iconCache;
        Context context = owner.context;

        // Uses the group's cached icon bitmap if there is one, otherwise the default folder icon;
        // both casts require BitmapDrawable, and the bitmap is wrapped in a new drawable that
        // carries the context's resources.
        IconEntry entry = iconCache.getEntry(group);
        BitmapDrawable folderIcon;
        if (entry != null) {
            Bitmap icon = ((BitmapDrawable) entry.icon).getBitmap();
            folderIcon = new BitmapDrawable(context.getResources(), icon);
        } else {
            BitmapDrawable defaultFolder = (BitmapDrawable) iconCache.getDefaultFolderIcon();
            Bitmap icon = defaultFolder.getBitmap();
            folderIcon = new BitmapDrawable(context.getResources(), icon);
        }
        owner.folderLayout.setOpenFolderDrawable(folderIcon);
    }

    @Override
    public void setTitle(String title) {
        owner.titleView.setText(title);
    }

    @Override
    public void animateClose(boolean transition) {
        if (transition) {
            owner.folderLayout.hide(true);
        } else {
            owner.folderLayout.hide(false);
        }
        // Folder window closed,
        // notify user
        if (owner.accessibility.isEnabled()) {
            String message = owner.context.getString(R.string.home_accessibility_folder_closed);
            owner.accessibility.sendEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, message);
        }
    }

    @Override
    public int getWidth() {
        return owner.folderLayout.getOpenFolderWidth();
    }

    @Override
    public void setScrollDirection(int direction) {
        // 0 stops scrolling, 1 scrolls backwards, 2 scrolls forwards
        switch (direction) {
            case 0:
                owner.paneView.removeCallbacks(owner.scrollRunnable);
                break;
            case 1:
                // The sign of the step sets the direction: -1/50 (-0.02) here, +0.02 for direction
                // 2.
                owner.scrollStep = -FolderController.SCROLL_STEP;
                owner.paneView.post(owner.scrollRunnable);
                break;
            case 2:
                owner.scrollStep = FolderController.SCROLL_STEP;
                owner.paneView.post(owner.scrollRunnable);
                break;
            default:
                break;
        }
    }

    @Override
    public void getBounds(Rect bounds) {
        owner.folderLayout.getGlobalVisibleRect(bounds);
    }

    @Override
    public void setDragging(boolean dragging) {
        // Freezes the pane while an item is dragged and unfreezes it when the drag ends.
        owner.paneView.setFrozen(dragging);
    }

    @Override
    public int getScrollY() {
        return owner.paneView.getVerticalScrollPixels();
    }

    @Override
    public int getViewportHeight() {
        return owner.paneView.getHeight();
    }

    @Override
    public void invalidate() {
        // adapter stays null until FolderInitializer has run, so an invalidation before then does
        // nothing.
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean requestFocus() {
        if (owner.paneView.requestFocus()) {
            return true;
        } else {
            // Give the focus to the folder layer when the pane view
            // did not take it. Returns true if this works.
            return owner.folderLayout.requestFocus();
        }
    }
}
