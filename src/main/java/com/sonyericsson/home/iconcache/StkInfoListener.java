package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.stk.MenuListener;

import java.util.Set;

/**
 * STK menu listener which reloads the icons of the affected package.
 */
final class StkInfoListener implements MenuListener {
    final IconCache owner;

    /**
     * Creates an STK menu listener.
     * @param cache The owning icon cache instance
     */
    StkInfoListener(IconCache cache) {
        owner = cache;
    }

    @Override
    public final void onMenuInfo(Info menuInfo) {
        // Every activity of the menu's package is reloaded, because the label of the STK activity
        // comes from the set-up menu title.
        Set<ActivityInfo> list = owner.infoSource.getActivitiesForPackage(menuInfo.getPackageName());
        for (ActivityInfo info : list) {
            owner.enqueueLoad(info);
        }
    }
}
