/*
 * Builds the desktop model, either from stored nodes or from customization XML, and attaches the
 * app widget manager and host to the controller. After setting items and syncing them, it hands
 * unbound widgets from known providers to postWidgetUpdate. It writes the desktop only if
 * something changed. It then marks the model initialized and runs every queued runnable once, so
 * work that waited for the model can proceed.
 */
package com.sonyericsson.home.layer.desktop;

import android.appwidget.AppWidgetManager;
import android.net.Uri;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.widget.WidgetHost;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;
import java.util.Iterator;

final class ModelInitializer implements Runnable {
    final Root root;
    final StorageReadCallback holder;

    ModelInitializer(StorageReadCallback desktopController, Root root2) {
        holder = desktopController;
        root = root2;
    }

    public final void run() {
        ArrayList<DesktopItem> items = null;
        // Each run replaces any earlier model with a fresh DesktopModelManager, sized from the
        // display config and pane count.
        holder.owner.desktopModel = new DesktopModelManager(holder.owner.context, holder.owner.displayConfig, holder.owner.paneCount);
        // Stored items are read only when the root exists and its "version" int is exactly 1. A
        // missing root, or any other version (a missing key reads as -1), leaves items null and
        // falls through to building defaults.
        if (root != null && root.getInt("version", -1) == 1) {
            items = (ArrayList) NodeManager.toObject(ArrayList.class, root.getChild(ArrayList.class));
        }
        holder.owner.appWidgetManager = AppWidgetManager.getInstance(holder.context);
        holder.owner.appWidgetHost = new WidgetHost(holder.context);
        boolean changed = false;
        // With no stored items, the widget host is deleted before the customizer fills the list
        // from XML, and the internal store is saved. changed is set so the new layout is written
        // at the end.
        if (items == null) {
            items = new ArrayList<>();
            holder.owner.appWidgetHost.deleteHost();
            DesktopCustomizer customizer = new DesktopCustomizer(holder.owner.context, items, holder.owner.layerManager, holder.owner.appWidgetManager, holder.owner.appWidgetHost, holder.owner.internalStore);
            // Default items come from the system file, or the bundled resource if that fails.
            // Custom items then come from the provider URI, or the bundled custom resource.
            if (!customizer.loadFromFile("/etc/customization/settings/com/sonyericsson/home/default_settings_desktop.xml")) {
                customizer.loadFromResource(R.xml.default_settings_desktop, false);
            }
            Uri uri = DesktopController.customSettingsUri;
            if (!customizer.loadFromUri(uri, true)) {
                customizer.loadFromResource(R.xml.custom_settings_desktop, true);
            }
            holder.owner.internalStore.saveState();
            changed = true;
        }
        holder.owner.desktopModel.setItems(items);
        // A true result from SyncHelper.sync also forces a write, even when stored items were
        // loaded unchanged.
        if (SyncHelper.sync(holder.owner.desktopModel.getLayoutSyncable(), holder.owner.desktopModel.getInfos(), holder.owner.internalStore)) {
            changed = true;
        }
        int count = holder.owner.desktopModel.getItemCount();
        for (int i = 0; i < count; i++) {
            Info info = holder.owner.desktopModel.getItem(i).getInfo();
            // A widget whose id is still 0 and whose provider is in the known providers is
            // handed to addNewWidget.
            if ((info instanceof WidgetInfo) && ((WidgetInfo) info).getAppWidgetId() == 0 && holder.owner.internalStore.getWidgetReceivers().contains(((WidgetInfo) info).getProviderName())) {
                DesktopController.postWidgetUpdate(holder.owner, (WidgetInfo) info);
            }
        }
        // paneAdapter stays null until the adapter setup task has run. When it exists, it is told
        // the data changed so the panes show the new items.
        if (holder.owner.paneAdapter != null) {
            holder.owner.paneAdapter.notifyDataSetChanged();
        }
        if (changed) {
            DesktopController.writeDesktop(holder.owner);
        }
        // The state is set before the pending runnables run, so each one sees MODEL_INITIALIZED.
        // The list is cleared afterwards so none of them runs a second time.
        holder.owner.initState = InitState.MODEL_INITIALIZED;
        Iterator it = holder.owner.pendingRunnables.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
        DesktopController.clearPendingRunnables(holder.owner);
    }
}
