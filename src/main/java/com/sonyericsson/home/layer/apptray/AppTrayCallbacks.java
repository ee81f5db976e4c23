package com.sonyericsson.home.layer.apptray;

import android.graphics.Rect;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;

/**
 * Listener the tray controller notifies. Callers check that it is set before calling it.
 */
public interface AppTrayCallbacks {
	void onChanged();

	void addItem(ActivityInfo item);

	void removeItem(Info info);

	void onItemSelected(Info info, Rect bounds);

	void setDragging(boolean dragging);

	void close();

	void setVisible(boolean visible);

	void open();

	void refresh();
}
