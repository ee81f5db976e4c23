/*
 * Builds the desktop's pane adapter and resize controller from an already loaded model, then wires
 * listeners, loads widgets and marks the controller fully initialized. It runs against a
 * DesktopController whose fields it both reads and fills in. Because it calls
 * desktop.desktopModel.getInfos(), the model must exist before this runs.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.InfoGroupListener;

import java.util.Collection;

final class AdapterSetupTask implements Runnable {
    final DesktopController desktop;
    final IconViewFactory layer;

    AdapterSetupTask(DesktopController desktopController, IconViewFactory iconViewFactory) {
        desktop = desktopController;
        layer = iconViewFactory;
    }

    public final void run() {
        // Widget customizations are applied only while the shared preference flag reads false,
        // which is also its value when absent. After applying them, all infos are resent to the
        // layer manager together with the shortcut store.
        if (!desktop.context.getSharedPreferences("desktop_preferences", 0).getBoolean("preference_desktop_widget_customization_done", false)) {
            DesktopController.applyWidgetCustomizations(desktop);
            desktop.layerManager.sendAllInfos(desktop.shortcutStore);
        }
        desktop.paneAdapter = new DesktopAdapter(desktop.context, desktop.desktopModel, layer, desktop.widgetManager, desktop.advWidgetManager, desktop.cellGrid);
        desktop.paneView.setAdapter(desktop.paneAdapter);
        desktop.paneView.setScrollListener(desktop.paneListener);
        desktop.resizeController = new DesktopResizeController(desktop.paneAdapter, desktop.desktopModel, desktop.cellGrid, desktop.paneView, desktop.rendererFactory, desktop.advWidgetManager);
        Collection<Info> infos = desktop.desktopModel.getInfos();
        desktop.shortcutStore.refreshShortcuts(infos);
        desktop.layerManager.addListener((InfoGroupListener) desktop.layerListener);
        // initState becomes INITIALIZED only after widgets are loaded, so any check of the state
        // sees the adapter, resize controller and widgets already in place.
        DesktopController.loadWidgets(desktop, infos);
        desktop.initState = InitState.INITIALIZED;
        DesktopController.listenForLayout(desktop, desktop.paneView);
    }
}
