package com.velnenor.home.homeadd;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;

/**
 * Helper class for widget information.
 */
public final class WidgetItemInfo {

    int priority = 50;

    /**
     * WidgetLoadTask sets 1 for installed providers and 3 for advanced widget packages;
     * WidgetPreviewItem tries a screenshot only for 3.
     */
    int itemType = 0;
    public AppWidgetProviderInfo providerInfo;
    int spanX;
    int spanY;
    /**
     * Both stay -1 until setCellSize is called, and computeSpan returns null until both are
     * positive.
     */
    private static int mCellWidth = -1;
    private static int mCellHeight = -1;

    /**
     * Constructor.
     *
     * @param type the type
     * @param selectedProvider the selected provider
     */
    public WidgetItemInfo(final int type, final AppWidgetProviderInfo selectedProvider) {
        this.itemType = type;
        this.providerInfo = selectedProvider;
    }

    /**
     * Set the cell sizes of the workspace.
     *
     * @param width  the width in pixels
     * @param height the height in pixels
     */
    public static final void setCellSize(final int width, final int height) {
        mCellWidth = width;
        mCellHeight = height;
    }

    /**
     * Returns the span to use for the given widget provider.
     *
     * @param context the context
     * @param providerInfo the provider info
     * @return the span to use or null if no predefined span is available
     */
    public static final int[] computeSpan(final Context context,
                final AppWidgetProviderInfo providerInfo) {
        int[] result = null;
        if (mCellWidth > 0 && mCellHeight > 0) {
            Rect defaultPadding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                    providerInfo.provider, null);
            int minWidth = providerInfo.minWidth + defaultPadding.left + defaultPadding.right;
            int minHeight = providerInfo.minHeight + defaultPadding.top
                    + defaultPadding.bottom;
            // The smaller cell side is used for both axes. Example: minWidth 250 plus 8 + 8
            // padding is 266; with 80 x 100 cells, ceil(266 / 80) gives a span of 4.
            int cellSiz = Math.min(mCellHeight, mCellWidth);
            result = new int[] {(int) Math.ceil(minWidth / (float) cellSiz),
                    (int) Math.ceil(minHeight / (float) cellSiz)};
        }
        return result;
    }

}
