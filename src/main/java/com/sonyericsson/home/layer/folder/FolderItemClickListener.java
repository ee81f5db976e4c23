/*
 * Handles taps on folder items. The tapped view's on-screen rectangle and its position go to the
 * presenter's dropAt, and then the settings may close the folder automatically.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.util.RectPool;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderController layer;

    FolderItemClickListener(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
        // The rectangle is pooled and goes back right after dropAt, so dropAt must not keep it.
        Rect rect = RectPool.obtain();
        view.getGlobalVisibleRect(rect);
        this.layer.folderPresenter.dropAt(rect, position);
        RectPool.recycle(rect);
        // This runs after dropAt has used the rectangle.
        HomeScreenSettings.autoCloseFolder(this.layer);
    }
}
