/*
 * Exposes the desktop model's items to a pane view as an Android adapter. getView builds or
 * rebinds a view for each item type, and getItemViewType gives its recycling bucket. fillPaneInfo
 * turns each item's cell rectangle into pixel bounds, a pane index and an order value. Every item
 * lookup goes through getDesktopItem to the model manager, and setSelectedIndex affects only the
 * order fillPaneInfo assigns.
 */
package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ResizeFrameInfo;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.widget.AdvWidgetManager;
import com.sonyericsson.home.widget.WidgetManager;
import com.sonyericsson.paneview.PaneAdapter;
import com.sonyericsson.xhome.R;

public final class DesktopAdapter extends BaseAdapter implements PaneAdapter {

	@Override
	public final View getView(final int position,
							final View convertView,
							final ViewGroup parent) {
		final Info item;
		final View itemView;

		// A null Info gives a null view. Activity, shortcut and folder items reuse convertView
		// when one is given and inflate a fresh icon layout otherwise. Widgets, hints and resize
		// frames get their view from their own factory or object and ignore convertView.
		item = getDesktopItem(position).getInfo();
		if (item == null) {
			itemView = null;
		} else if (item instanceof ActivityInfo) {
			itemView = HomeScreenSettings.configureShortcutIcon(
							viewFactory.bindActivity(
								(ActivityInfo)item,
								convertView == null
								? inflater.inflate(
									R.layout.desktop_icon,
									null)
								: convertView));
		} else if (item instanceof ShortcutInfo) {
			itemView = HomeScreenSettings.configureShortcutIcon(
							viewFactory.bindShortcut(
								(ShortcutInfo)item,
								convertView == null
								? inflater.inflate(R.layout.desktop_icon, null)
								: convertView));
		} else if (item instanceof InfoGroup) {
			itemView = HomeScreenSettings.configureFolderIcon(
							viewFactory.bindFolder(
								(InfoGroup)item,
								convertView == null
								? inflater.inflate(R.layout.desktop_folder_icon, null)
								: convertView));
		} else if (item instanceof WidgetInfo) {
			itemView = IconViewFactory.createWidgetView(
							widgetbinder,
							(WidgetInfo)item);
		} else if (item instanceof AdvWidgetInfo) {
			itemView = IconViewFactory.createAdvWidgetView(
						advWidgetBinder,
						(AdvWidgetInfo)item);
		} else if (item instanceof HintInfo) {
			itemView = ((HintInfo)item).createView();
		} else if (item instanceof ResizeFrameInfo) {
			itemView = ((ResizeFrameInfo)item).getFrameView();
		} else {
			itemView = null;
		}

		return itemView;
	}

	@Override
	public final long getItemId(final int position) {
		return getDesktopItem(position).getInfo().getId();
	}

	@Override
	public final int getItemViewType(final int position) {
		final Info info;
		final int type;

		// getViewTypeCount returns 4, so every type returned here must lie in 0 to 3; hints and
		// resize frames take the fixed types 2 and 3.
		info = getDesktopItem(position).getInfo();
		if (info instanceof HintInfo) {
			type = 2;
		} else if (info instanceof ResizeFrameInfo) {
			type = 3;
		} else {
			type = IconViewFactory.kindOf(info);
		}

		return type;
	}

	@Override
	public final Object getItem(final int position) {
		return getDesktopItem(position);
	}

	@Override
	public final int getCount() {
		return desktopmodel.getItemCount();
	}

	/**
	 * Ids come from each item's Info through getItemId.
	 */
	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final int getViewTypeCount() {
		return 4;
	}

	@Override
	public final boolean isEnabled(final int position) {
		return getDesktopItem(position).getInfo().isEnabled();
	}

	@Override
	public final void fillPaneInfo(final int position, final com.sonyericsson.paneview.PaneInfo info) {
		// The grid converts the cell rectangle into pixels in info.bounds, and the rectangle's
		// pane becomes the pane index.
		final DesktopRect rect = getDesktopItem(position).getRect();
		layoutCalculator.toPixelRect(rect, info.bounds);
		info.index = rect.pane;

		final Info item = getDesktopItem(position).getInfo();
		// Resize frames replace those bounds with the frame's own pixel bounds. Order is 3 for
		// frames, 2 for hints, 1 for the selected position and 0 otherwise. The frame check comes
		// first, so a selected frame still gets 3.
		if (item instanceof ResizeFrameInfo) {
			final ResizeFrameInfo frame = (ResizeFrameInfo)item;
			final Rect bounds = frame.getBounds();
			info.bounds.set(bounds);
			info.order = 3;
		} else if (item instanceof HintInfo) {
			info.order = 2;
		} else if (position == selectedIndex) {
			info.order = 1;
		} else {
			info.order = 0;
		}
	}

	@Override
	public final int getPaneCount() {
		// Read directly from the model's pane field rather than counted from the items.
		return desktopmodel.pane;
	}

	@Override
	public final boolean isPaneFixed(final int position) {
		return getDesktopItem(position).getInfo().isFixed();
	}

	/**
	 * @param ctx {@link Context}
	 * @param model {@link DesktopModelManager}
	 * @param icons {@link IconViewFactory}
	 * @param binder {@link WidgetManager}
	 * @param advWidgetStorage {@link AdvWidgetManager}
	 * @param layoutProvider {@link CellGrid}
	 */
	public DesktopAdapter(final Context ctx,
					final DesktopModelManager model,
					final IconViewFactory icons,
					final WidgetManager binder,
					final AdvWidgetManager advWidgetStorage,
					final CellGrid layoutProvider) {

		desktopmodel = model;
		widgetbinder = binder;
		this.advWidgetBinder = advWidgetStorage;
		viewFactory = icons;
		layoutCalculator = layoutProvider;
		// Built once from the constructor's context and used for every icon layout getView
		// inflates.
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Setter for the selectedIndex.
	 * @param index The index to separate from the rest of the app-icons.
	 */
	public final void setSelectedIndex(final int index) {
		selectedIndex = index;
	}

	/**
	 * Gets the item on the desktop based on the index.
	 *
	 * @param index the position of the item on the desktop.
	 * @return the holder of the item combined with the page coordinates.
	 */
	public final DesktopItem getDesktopItem(final int index) {
		return desktopmodel.getItem(index);
	}

	private final LayoutInflater inflater;
	private DesktopModelManager desktopmodel;
	private WidgetManager widgetbinder;
	private AdvWidgetManager advWidgetBinder;
	private IconViewFactory viewFactory;
	private CellGrid layoutCalculator;
	/**
	 * Defaults to 0, so position 0 gets order 1 in fillPaneInfo until setSelectedIndex is called.
	 */
	private int selectedIndex;

}
