/*
 * Handles a long press on a stage item: unless the desktop is locked, it pulls the pressed item
 * out of the owner's model and starts a drag of its view. It reads and writes the owner
 * controller's fields directly (model, adapter, renderer factory, transfer manager, drop listener,
 * pane view), so these must be set on the controller before a long press can arrive.
 */
package com.sonyericsson.home.layer.stage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.graphics.ReflectionDrawable;
import com.sonyericsson.xhome.R;

/**
 * AdapterView.OnItemLongClickListener for the stagecontroller pane.
 */
final class StageLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * Controller whose model, adapter and drag state this listener reads and changes in place.
     */
    private final StageController mOwner;

    /**
     * Constructor.
     *
     * @param owner the stage controller.
     */
    StageLongClickListener(final StageController owner) {
        mOwner = owner;
    }

    @Override
    public boolean onItemLongClick(final AdapterView adaptor, final View v, final int index,
            final long id) {
        // Stays false only when the desktop is locked, so the press is then reported as not
        // consumed.
        boolean ret = false;
        if (!HomeScreenSettings.isDesktopLocked) {
            HomeScreenSettings.layoutAppTrayPane(v);
            // A press during a drag already in progress is consumed without touching the model.
            if (mOwner.transferManager.isDragging()) {
                ret = true;
            } else {
                // The slot index must be read before removeItemAt empties that slot; for slots [A,
                // null, B, C] and position 1, the mapping skips the empty slot and gives slot 2.
                mOwner.dropIndex = mOwner.items.getIndexForPosition(index);
                mOwner.draggedInfo = mOwner.items.removeItemAt(index);
                // The renderer factory is told to skip its next animation before the adapter
                // refresh that shows the removal.
                mOwner.rendererFactory.skipNextAnimation();
                mOwner.adapter.notifyDataSetChanged();
                // Reflection is turned off only when the icon's drawable is a ReflectionDrawable;
                // other drawables and a missing icon view are left alone.
                ImageView icon = (ImageView)v.findViewById(R.id.icon_image);
                if (icon != null) {
                    Drawable d = icon.getDrawable();
                    if (d instanceof ReflectionDrawable) {
                        ((ReflectionDrawable)d).disableReflection();
                    }
                }
                // The drag starts with the controller's drop listener as receiver of the dragged
                // view.
                mOwner.transferManager.beginTransfer(mOwner.dropListener, v, mOwner.paneView);
                if (mOwner.stageListener != null) {
                    StageCallback listener = mOwner.stageListener;
                }
                ret = true;
            }
        }
        return ret;
    }
}
