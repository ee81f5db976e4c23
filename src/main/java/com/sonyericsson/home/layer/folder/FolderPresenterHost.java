/*
 * View operations that FolderPresenter calls for an open folder: opening and closing animations,
 * geometry and scroll queries, drag display, title and group.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;

/**
 * View operations driven by FolderPresenter. setScrollDirection gets 0 for none, 1 near the low
 * edge and 2 near the high edge.
 */
public interface FolderPresenterHost {
    void animateClose(boolean z);

    /**
     * FolderPresenter.open passes the computed placement, the group's item count and whether to
     * animate.
     */
    void animateOpen(Rect rect, int i, boolean z);

    void getBounds(Rect rect);

    void getDragBounds(Rect rect);

    /**
     * FolderPresenter.dropAt passes its index straight here.
     */
    Info getInfo(int i);

    int getHeight();

    int getScrollY();

    int getViewportHeight();

    int getWidth();

    void invalidate();

    boolean requestFocus();

    void setDragView(View view);

    void setDragging(boolean z);

    void setGroup(InfoGroup infoGroup);

    void setScrollDirection(int i);

    void setTitle(String str);
}
