package com.sonyericsson.home.stk;

import com.sonyericsson.home.data.ActivityInfo;

/**
 * After the SaveMenuTitleTask has finished, this task will notify
 * all observers of the action.
 */
final class NotifyListenersTask implements Runnable {

    final SaveMenuTitleTask task;

    NotifyListenersTask(SaveMenuTitleTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            // The service is stopped first. Listeners then get the STK launcher activity info, not
            // the title itself.
            task.callback.run();
        }

        ActivityInfo stkInfo = new ActivityInfo("com.android.stk", "com.android.stk.StkLauncherActivity");
        for (MenuListener listener : task.owner.listeners) {
            listener.onMenuInfo(stkInfo);
        }
    }

}
