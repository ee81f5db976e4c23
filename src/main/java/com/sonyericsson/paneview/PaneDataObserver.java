/*
 * On any adapter change, rebuilds the pane's items and tells refreshItems whether the adapter's
 * ids are stable.
 */
package com.sonyericsson.paneview;

import android.database.DataSetObserver;

final class PaneDataObserver extends DataSetObserver {
    final PaneView pane;

    PaneDataObserver(final PaneView p) {
        pane = p;
    }

    @Override
    public void onChanged() {
        PaneView.refreshItems(pane, pane.adapter.hasStableIds());
    }
}
