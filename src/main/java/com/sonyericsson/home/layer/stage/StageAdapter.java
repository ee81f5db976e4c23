package com.sonyericsson.home.layer.stage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.paneview.PaneAdapter;
import com.sonyericsson.paneview.PaneInfo;
import com.sonyericsson.xhome.R;

/**
 * Pane adapter for the stage icons.
 */
public final class StageAdapter extends BaseAdapter implements PaneAdapter {

    private StageModel items;

    private final LayoutInflater inflater;

    private IconViewFactory layerHelper;

    private boolean landscape;

    /**
     * Read once from HomeScreenSettings.isStageReflections() and passed to every bind call.
     */
    public boolean compact;

    /**
     * Creates a stage adapter.
     *
     * @param context Calling context.
     * @param items The stage items to display.
     * @param layerHelper The factory that will provide views.
     * @param landscape True if the phone is in landscape mode.
     */
    public StageAdapter(
            Context context, StageModel items, IconViewFactory layerHelper, boolean landscape) {
        this.items = items;
        this.layerHelper = layerHelper;
        this.landscape = landscape;
        inflater = LayoutInflater.from(context);
        compact = HomeScreenSettings.isStageReflections();
    }

    /**
     * Fetches the item info at that index from the model.
     *
     * @param index Index of the item to fetch.
     * @return Corresponding info object.
     */
    public Info getInfo(int index) {
        return items.getItemAt(index);
    }

    @Override
    public void fillPaneInfo(int position, PaneInfo info) {
        // The order is assigned after layoutSlot, so this value is the one that remains on the
        // PaneInfo.
        items.layoutSlot(position, info);
        boolean isHintInfo = getInfo(position) instanceof HintInfo;
        // Make sure to give HintInfo higher order number than normal items.
        info.order = isHintInfo ? 1 : 0;
    }

    @Override
    public int getPaneCount() {
        // Only a single pane will be used.
        return 1;
    }

    @Override
    public boolean isPaneFixed(int pane) {
        // The single pane is never fixed.
        return false;
    }

    @Override
    public int getCount() {
        return items.countItems();
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Assumes every position below getCount() has an info; a null info would throw
        // NullPointerException here.
        final Info info = getInfo(position);
        return info.getId();
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        // Stays null when the model has no info at this position.
        View view = null;

        final Info info = getInfo(position);
        if (info != null) {
            if (info instanceof ActivityInfo) {
                // Activities and shortcuts share the stage_icon layout, while folders use
                // stage_folder_icon. A layout is inflated only when no view is offered for reuse.
                if (reuseView == null) {
                    reuseView = inflater.inflate(R.layout.stage_icon, null);
                }
                view = layerHelper.bindActivity((ActivityInfo)info, reuseView, compact);
            } else if (info instanceof ShortcutInfo) {
                if (reuseView == null) {
                    reuseView = inflater.inflate(R.layout.stage_icon, null);
                }
                view = layerHelper.bindShortcut((ShortcutInfo)info, reuseView, compact);
            } else if (info instanceof InfoGroup) {
                if (reuseView == null) {
                    reuseView = inflater.inflate(
                            R.layout.stage_folder_icon, null);
                }
                view = layerHelper.bindFolder((InfoGroup)info, reuseView, compact);
            } else if (info instanceof HintInfo) {
                // This is the placeholder hint view.
                view = ((HintInfo)info).createView();
            } else {
                // Only activities, shortcuts, folders and the hint may appear on the stage.
                throw new IllegalStateException();
            }
            // Label settings are refreshed on every bind, so label size changes take effect when
            // views are rebound. Views without an icon_label are left as they are.
            TextView iconLabel = (TextView)view.findViewById(R.id.icon_label);
            if (iconLabel != null) {
                HomeScreenSettings.refreshLabelSettings();
                HomeScreenSettings.updateLabelTextSize(iconLabel);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from Info.getId() and are declared stable across data changes.
        return true;
    }

}
