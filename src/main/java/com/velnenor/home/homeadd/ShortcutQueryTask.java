/*
 * Background task that lists the activities matching the Intent passed as its first parameter,
 * sorted by display label. It wraps each in a ShortcutInfo with a fixed icon size, then on the UI
 * thread adds them to an AddWidgetView.
 */
package com.velnenor.home.homeadd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ShortcutQueryTask extends AsyncTask {
    final ShortcutActivity activity;

    final int iconSize;

    final AddWidgetView view;

    ShortcutQueryTask(ShortcutActivity activity2, int size, AddWidgetView view2) {
        activity = activity2;
        iconSize = size;
        view = view2;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ArrayList shortcutInfos = new ArrayList();
        Intent intent = (Intent)params[0];
        PackageManager pm = activity.getPackageManager();

        List activities = pm.queryIntentActivities(intent, 0);
        Collections.sort(activities,
                new ResolveInfo.DisplayNameComparator(pm));
        Iterator it = activities.iterator();
        while (it.hasNext()) {
            // Checked before each item; a cancelled task returns null instead of a partial list,
            // so onPostExecute adds nothing.
            if (isCancelled()) {
                shortcutInfos = null;
                break;
            }
            ResolveInfo info = (ResolveInfo)it.next();
            CharSequence sequence = info.loadLabel(pm);
            String label = null;
            if (sequence != null) {
                label = sequence.toString();
            } else {
                // With no label, the activity's class name is shown instead.
                label = info.activityInfo.name;
            }
            shortcutInfos.add(new ShortcutInfo(info, label, iconSize));
        }
        return shortcutInfos;
    }

    @Override
    protected final void onPostExecute(Object results) {
        ArrayList list = (ArrayList)results;
        if (list != null) {
            for (ShortcutInfo info : (ArrayList<ShortcutInfo>) list) {
                view.addShortcut(info);
            }
            // Focus is requested only after a complete list has been added.
            view.requestFocus();
        }
    }
}
