/*
 * Turns accelerometer changes into shakes of the transformer's widgets. When the reading changes
 * fast enough, widget velocities get random kicks, and their stacking order flips at most once
 * every 2000 ms. It writes straight into the transformer's items map.
 */
package com.sonyericsson.home.layer.desktop;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

import java.util.Iterator;

final class ShakeSensorListener implements SensorEventListener{

    final DesktopTransformer owner;

    /**
     * The previous reading, compared with the next event.
     */
    private final float lastValues[];

    /**
     * Timestamp of the previous event; -1 until the first event arrives.
     */
    private long lastTimestamp;

    /**
     * Uptime of the last stacking flip.
     */
    private long lastShakeTime;

    ShakeSensorListener(DesktopTransformer transformer) {
        super();
        owner = transformer;
        lastValues = new float[3];
        lastTimestamp = -1L;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The first event only records its values, because there is nothing to compare yet.
        if (lastTimestamp != -1L) {
            long timeDelta = event.timestamp - lastTimestamp;
            float xDelta = event.values[0] - lastValues[0];
            float yDelta = event.values[1] - lastValues[1];
            float zDelta = event.values[2] - lastValues[2];
            // The rate is the size of the change across all three axes divided by the time between
            // the event timestamps.
            float velocity = (float)(Math.sqrt(xDelta * xDelta + yDelta * yDelta + zDelta * zDelta) / (double)timeDelta);
            if (velocity > 0.0000003F) {
                long uptime = SystemClock.uptimeMillis();
                // Reverse the widgets' stacking order at most once per shake period.
                if (uptime - lastShakeTime > 1900L + 100L) {
                    for (Iterator iterator = owner.items.values().iterator(); iterator.hasNext();) {
                        ItemState state = (ItemState)iterator.next();
                        if (state.isWidget) {
                            // Negating reverses the widget order: zOrders 0, 1, 2 become 0, -1,
                            // -2, and a second flip restores them; non-widgets keep
                            // Integer.MIN_VALUE and stay below.
                            state.zOrder = -state.zOrder;
                        }
                    }
                    lastShakeTime = uptime;
                }
                Iterator iterator = owner.items.values().iterator();
                while (iterator.hasNext()) {
                    ItemState item = (ItemState)iterator.next();
                    if (item.isWidget) {
                        // At exactly the threshold the force equals shakeStrength, and it grows in
                        // proportion above it; each velocity component then moves by up to half
                        // the force in either direction.
                        float force = owner.shakeStrength * velocity / 0.0000003F;
                        item.velocityX = (float)(item.velocityX + ((float)Math.random() - 0.5) * force);
                        item.velocityY = (float)(item.velocityY + ((float)Math.random() - 0.5) * force);
                    }
                }
            }
        }
        // Saved after every event, including those below the threshold.
        System.arraycopy(event.values, 0, lastValues, 0, 3);
        lastTimestamp = event.timestamp;
    }
}
