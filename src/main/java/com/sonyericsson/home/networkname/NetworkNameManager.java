package com.sonyericsson.home.networkname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sonyericsson.xhome.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Manages the display of the carrier name. Registers a {@link BroadcastReceiver} to listen for
 * the carrier name change and updates the registered views.
 */
public class NetworkNameManager {

    /**
     * The carrier-name property lookup result is shared by all instances; it stays null after a
     * failed lookup, so the next call tries again.
     */
    private static final String TAG = NetworkNameManager.class.getSimpleName();
    private static Boolean carrierNameCache = null;
    final LinkedList<NetworkNameView> views = new LinkedList<NetworkNameView>();
    private final boolean enabled;

    private Context context;
    private BroadcastReceiver receiver;
    String spnUpdateAction;
    String networkName;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Extracts required information and sets up a {@link BroadcastReceiver}.
     * @param context The application context
     */
    public NetworkNameManager(Context context) {
        String extraPlmnKey = lookupExtraPlmn();
        String spnUpdatedStr = lookupSpnUpdatedAction();
        // All three checks must pass. Otherwise context, receiver and the animations stay null,
        // and every public method does nothing.
        boolean enabled = extraPlmnKey != null && spnUpdatedStr != null
                && isCarrierNameEnabled();
        this.enabled = enabled;
        if (enabled) {
            this.context = context;
            this.spnUpdateAction = spnUpdatedStr;
            // The receiver reads the carrier name with this key and writes it back into
            // networkName and the views list of this manager.
            receiver = new NetworkNameReceiver(this, extraPlmnKey);

            fadeInAnimation = AnimationUtils.loadAnimation(this.context,
                    R.anim.indicator_fadein);
            fadeOutAnimation = AnimationUtils.loadAnimation(this.context,
                    R.anim.indicator_fadeout);
        }
    }

    /**
     * Loads a key that can be used to read the carrier name from a received broadcast intent.
     * The key is read from the TelephonyManager class using reflection.
     *
     * @see android.telephony.TelephonyManager#EXTRA_PLMN
     *
     * @return Intent extra key, or null
     */
    private static String lookupExtraPlmn() {
        // Any reflection failure (class or field missing, access refused) is logged and gives
        // null, which disables the whole manager.
        String extraPlmn = null;
        try {
            Class<?> klass = Class.forName("android.telephony.TelephonyManager");
            Field f = klass.getField("EXTRA_PLMN");
            extraPlmn = (String)f.get(null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get EXTRA_PLMN", e);
        }
        return extraPlmn;
    }

    /**
     * Looks up the constant ACTION_SERVICE_PROVIDERS_UPDATED using reflection. The broadcast intent
     * which will be sent after a carrier name change will have this constant as its action.
     *
     * @see android.telephony.TelephonyManager#ACTION_SERVICE_PROVIDERS_UPDATED
     *
     * @return SPN_STRINGS_UPDATED_ACTION, or null
     */
    private static String lookupSpnUpdatedAction() {
        String action = null;
        try {
            Class<?> klass = Class.forName("android.telephony.TelephonyManager");
            Field f = klass.getField("ACTION_SERVICE_PROVIDERS_UPDATED");
            action = (String)f.get(null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get spn string update action", e);
        }
        return action;
    }

    /**
     * Checks if the showing of carrier name is enabled in the system properties.
     *
     * @return true if enabled, false otherwise.
     */
    private static boolean isCarrierNameEnabled() {
        // The property is read at most once per process once a read succeeds; a failed read leaves
        // the cache null and returns false.
        if (carrierNameCache == null) {
            try {
                Class<?> klass = Class.forName("android.os.SystemProperties");
                Method m = klass.getMethod("getBoolean", new Class[] {String.class,
                        boolean.class });
                // An unset property counts as false.
                carrierNameCache = (Boolean)m.invoke(null, "cust.att.carriername", false);
            } catch (Exception e) {
                carrierNameCache = null;
                Log.e(TAG, "Failed to get system property for carrier name", e);
            }
        }
        return carrierNameCache != null ? carrierNameCache
                : false;
    }

    /**
     * Hides all the registered views.
     */
    public final void hide() {
        if (enabled) {
            for (NetworkNameView view : views) {
                // Views that are already invisible are skipped, so a repeated hide does not
                // restart the fade-out.
                if (view.getVisibility() != View.INVISIBLE) {
                    // Cancels any fade-in still running before the fade-out starts.
                    view.clearAnimation();
                    view.startAnimation(fadeOutAnimation);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Add new views to the manager which will register the view and show the network name on
     * creation.
     * @param view Receives carrier name change
     */
    public final void setView(NetworkNameView view) {
        if (enabled && view != null) {
            // Views are never removed, and adding the same view twice lists it twice, so it is
            // updated twice per broadcast.
            views.add(view);
            view.setVisibility(View.VISIBLE);
            // networkName is null until the first broadcast, and the view then draws nothing.
            view.setText(networkName);
        }
    }

    /**
     * Checks if Manager is enabled and supported on the device.
     * @return True when the class is enabled and supported.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Unregisters the BroadcastReceiver
     */
    public final void unregisterReceiver() {
        if (enabled) {
            // Must follow a matching registerReceiver; Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Registers a BroadcastReceiver
     */
    public final void registerReceiver() {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(spnUpdateAction);
            // There is no sender permission and no handler, so any sender can deliver this action
            // and onReceive runs on the main thread.
            context.registerReceiver(receiver, filter, null, null);
        }
    }

    /**
     * Show the network name at all registered views.
     */
    public final void show() {
        if (enabled) {
            for (NetworkNameView view : views) {
                // Only views that are not already visible fade in, so a repeated show does not
                // restart the animation.
                if (view.getVisibility() != View.VISIBLE) {
                    view.clearAnimation();
                    view.startAnimation(fadeInAnimation);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
