/*
 * Callbacks an app tray owner implements; in this document, AppTraySyncListener calls removeItem
 * when a synced app is removed.
 */
package com.sonyericsson.home.layer.apptray;

import android.graphics.Rect;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;

public interface AppTrayCallbacks {
	void update();

	void addItem(ActivityInfo item);

	void removeItem(Info info);

	void startDrag(Info info, Rect bounds);

	void setDragging(boolean dragging);

	void close();

	void setVisible(boolean visible);

	void open();

	void refresh();
}
