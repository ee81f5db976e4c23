/*
 * Deferred setup that FolderController hands to the model's runWhenReady. It finds the title and
 * pane views in the folder layout and creates the FolderAdapter. It then wires the grid locator,
 * spring scroll physics, renderers, highlight drawables, click listeners and transfer target onto
 * those views. It writes the controller's titleView, paneView and adapter fields, which
 * FolderBridge and release read, so those fields stay null until run has executed.
 */
package com.sonyericsson.home.layer.folder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;

final class FolderInitializer implements Runnable {
    final FolderController controller;
    final IconViewFactory viewFactory;
    final FolderModel groupProvider;
    final FolderGrid locator;
    final PaneAnimationProvider rendererFactory;

    FolderInitializer(FolderController controller, IconViewFactory viewFactory,
            FolderModel groupProvider, FolderGrid locator, PaneAnimationProvider rendererFactory) {
        this.controller = controller;
        this.viewFactory = viewFactory;
        this.groupProvider = groupProvider;
        this.locator = locator;
        this.rendererFactory = rendererFactory;
    }

    @Override
    public void run() {
        controller.titleView = (TextView) controller.folderLayout.findViewById(R.id.folder_title);

        controller.paneView = (PaneView) controller.folderLayout.findViewById(R.id.content);
        PaneView paneView = controller.paneView;
        paneView.setVerticalScrollEnabled(true);
        // Creating the adapter also registers it with the info source, so it starts tracking group
        // changes from here.
        controller.adapter = new FolderAdapter(viewFactory, controller.infoSource, groupProvider, locator);
        controller.folderPresenter.setEdgeSize(controller.context.getResources().getDimensionPixelOffset(R.dimen.folder_scroll_margin));
        controller.folderLayout.setLocator(locator);
        // The locator reports changes to the controller's invalidation listener.
        locator.setListener(controller.dropListener);

        Resources res = controller.context.getResources();
        final TypedValue sd = new TypedValue();
        final TypedValue db = new TypedValue();
        // Stiffness and damping are read as unresolved raw resource values and passed to the
        // spring as floats; friction is fixed at 2.
        res.getValue(R.raw.scroll_dynamics_stiffness, sd, false);
        res.getValue(R.raw.scroll_dynamics_damping, db, false);
        SpringScroller scrollDynamics = new SpringScroller();
        scrollDynamics.setSpring(sd.getFloat(), db.getFloat());
        scrollDynamics.setFriction(2.0f);
        paneView.setScrollDynamics(scrollDynamics);
        paneView.setRendererFactory(rendererFactory);
        paneView.setOnItemClickListener(controller.itemClickListener);
        paneView.setOnItemLongClickListener(controller.itemLongClickListener);
        paneView.setSelectedItemDrawable(res.getDrawable(R.drawable.homescreen_menu_item_pressed));
        paneView.setFocusedItemDrawable(res.getDrawable(R.drawable.focus_highlight));
        // A weak reference to the drop target lets the transfer code find it on the view without
        // the tag keeping the target alive.
        paneView.setTag(TransferView.TAG_KEY,
                new WeakReference<TransferTarget>(controller.transferCallback));
        // This model listener is removed again in FolderController.release.
        controller.infoSource.addListener(controller.adapterListener);
        controller.folderLayout.setOnClickListener(controller.clickListener);
        controller.titleView.setOnClickListener(controller.clickListener);
    }
}
