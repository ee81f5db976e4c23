/*
 * Service work item that installs or uninstalls a desktop shortcut from an intent. It also decides
 * who stops the shortcut service for this start id: either the task itself, or a
 * ShortcutStopCallback once an install's write completes.
 */
package com.sonyericsson.home;

import android.content.Intent;

import com.sonyericsson.home.layer.desktop.DesktopController;

final class ShortcutInstallTask implements Runnable {

    final ShortcutService shortcutService;

    final Intent intent;

    final DesktopController handler;

    final int startId;

    ShortcutInstallTask(ShortcutService shortcutService, Intent intent,
            DesktopController handler, int startId) {
        this.shortcutService = shortcutService;
        this.intent = intent;
        this.handler = handler;
        this.startId = startId;
    }

    @Override
    public final void run() {
        // Stays false unless addShortcut reports a write still pending.
        boolean writeOutstanding = false;

        if (intent.getAction().equals("ShortcutService.INSTALL_SHORTCUT")) {
            ShortcutStopCallback shortcutStopCallback = new ShortcutStopCallback(
                    shortcutService, startId);
            // On true, stopping the service is left to the callback passed in, which calls
            // stopSelfResult with the same start id.
            if (handler.addShortcut(intent.getExtras(), shortcutStopCallback)) {
                writeOutstanding = true;
            }
        } else if (intent.getAction().equals("ShortcutService.UNINSTALL_SHORTCUT")) {
            // An uninstall gets no callback, so the service is stopped below right after this
            // call.
            handler.removeShortcut(intent.getExtras());
        }

        // A pending write stops the service from its completion callback
        if (!writeOutstanding) {
            // Also reached for any other non-null action, which does nothing but stop.
            shortcutService.stopSelf(startId);
        }
    }

}
