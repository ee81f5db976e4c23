/*
 * Callbacks through which the folder reports an animated close, a finished close, a dropped item
 * with its rectangle, and a change to its group.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;

public interface FolderListener {
    void onAnimateClose(InfoGroup infoGroup, AnimationEndListener animationEndListener, boolean z);

    void onClosed();

    void onDrop(Info info, Rect rect);

    void onGroupChanged(InfoGroup infoGroup);
}
