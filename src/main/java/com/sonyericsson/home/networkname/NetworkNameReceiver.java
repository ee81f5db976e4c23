package com.sonyericsson.home.networkname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives carrier/network data updates and notifies the registered {@link NetworkNameView}.
 *
 */
final class NetworkNameReceiver extends BroadcastReceiver {

    final String extraPlmnKey;
    final NetworkNameManager manager;

    /**
     * Create a new receiver for the given NetworkNameManager and with the specified key to use when
     * reading the {@link Intent} extra.
     * @param manager The NetworkNameManager to report view updates to.
     * @param extraKey The key to read the carrier name from the{@link Intent}.
     */
    NetworkNameReceiver(NetworkNameManager manager, String extraKey) {
        this.manager = manager;
        this.extraPlmnKey = extraKey;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action  = intent.getAction();
        // equals is called on the manager's action, so an intent with a null action simply fails
        // the match.
        if (manager.spnUpdateAction.equals(action)) {
            // Service provider name update
            manager.networkName = intent.getStringExtra(extraPlmnKey);
            for (NetworkNameView view : manager.views) {
                view.setText(manager.networkName);
            }
        }
    }
}
