/*
 * Listens for two broadcasts, an accessory configuration change and a display state change, and
 * sets the activity's requested orientation from them. Both handlers share mAccessoryState and
 * mDisplayState. A display change alters orientation only while the stored accessory state is 0,
 * so an accessory state of 1 keeps sensor orientation in place. register must run before
 * unregister, which passes this receiver to the activity.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Receives orientation related intents.
 */
final class OrientationReceiver extends BroadcastReceiver {
    final HomeActivity mActivity;
    /**
     * Starts at 0 so display broadcasts take effect before any accessory broadcast has arrived.
     */
    private int mAccessoryState = 0;
    /**
     * Starts at -1 so, until a display broadcast arrives, an accessory state of 0 restores the
     * activity's own orientation rather than USER.
     */
    private int mDisplayState = -1;

    /*package*/OrientationReceiver(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * Registers a broadcast receiver.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(
                "com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE");
        filter.addAction("com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED");
        mActivity.registerReceiver(this, filter);
    }

    /**
     * Unregisters a broadcast receiver.
     */
    public void unregister() {
        mActivity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE".equals(action)) {
            Bundle extras = intent.getExtras();
            // Only broadcasts whose configuration-types bitmask has bit 0 set are handled, e.g.
            // types 3 passes and types 2 is ignored; a broadcast without extras changes nothing.
            if (extras != null
                    && (extras.getInt(
                            "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONFIGURATION_TYPES", 0)
                            & 1) != 0) {
                mAccessoryState = extras.getInt(
                        "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONNECTION_STATE", 0);
                // State 1 requests sensor orientation; state 0 uses USER when the display state is
                // 5 and the activity's stored orientation otherwise; any other state is stored but
                // changes nothing.
                if (mAccessoryState == 1) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (mAccessoryState == 0) {
                    if (mDisplayState == 5) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    } else {
                        mActivity.setRequestedOrientation(mActivity.orientation);
                    }
                }
            }
        } else if ("com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED"
                .equals(action)) {
            mDisplayState = intent.getIntExtra(
                    "com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE", -1);
            if (mAccessoryState == 0) {
                if (mDisplayState == 5) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    mActivity.setRequestedOrientation(mActivity.orientation);
                }
            }
        }
    }
}
