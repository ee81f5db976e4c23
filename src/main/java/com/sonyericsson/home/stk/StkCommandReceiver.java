/*
 * Narrows STK command broadcasts to Set Up Menu commands and passes each menu title to
 * StkCommandService, which stores it. Another action, a missing command message, another command
 * type or a command without a menu is ignored without error.
 */
package com.sonyericsson.home.stk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.telephony.cat.AppInterface;
import com.android.internal.telephony.cat.CatCmdMessage;
import com.android.internal.telephony.cat.Menu;

/**
 * Receiver for the STK command broadcast intents. Starts the StkCommandService
 * to handle the incoming Set Up Menu commands.
 */
public class StkCommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.intent.action.stk.command".equals(intent.getAction())) {
            CatCmdMessage commandMessage = (CatCmdMessage)intent.getParcelableExtra("STK CMD");
            if (commandMessage != null
                    && commandMessage.getCmdType() == AppInterface.CommandType.SET_UP_MENU) {
                Menu menu = commandMessage.getMenu();
                if (menu != null) {
                    Intent startService = new Intent(context, StkCommandService.class);
                    // Only the title leaves the receiver, and the service reads it back under this
                    // same extra key.
                    startService.putExtra("set_up_menu_title", menu.title);
                    context.startService(startService);
                }
            }
        }
    }

}
