/*
 * Started by StkCommandReceiver with a menu title. Each start runs a SaveMenuTitleTask against the
 * application's SetUpMenuStore, then stops the service for that start id once listeners are
 * notified. Binding is not supported.
 */
package com.sonyericsson.home.stk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.home.HomeApplication;

/**
 * Short lived service for handling various STK command receipts. 
 */
public class StkCommandService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            SetUpMenuStore menuStore =
                ((HomeApplication)getApplication()).getSimToolkit();

            String initialTitle = intent.getStringExtra("set_up_menu_title");
            // stopSelf(startId) stops the service only if no later start has arrived.
            Runnable saveComplete = new StopSelfRunnable(this, startId);
            SaveMenuTitleTask saveTask = new SaveMenuTitleTask(menuStore, saveComplete);
            saveTask.execute(initialTitle);
        }

        // The system redelivers the title intent if the process dies before stopSelf runs.
        return START_REDELIVER_INTENT;
    }

}
