package com.sonyericsson.home.layer.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.account.AccountChecker;
import com.sonyericsson.util.ErrorLog;

/**
 * Wrapper for sharing applications to Facebook. Use {@link ShareWrapperFactory} to get an
 * instance of this wrapper.
 */
public final class FacebookShareWrapper {

    /**
     * Tag for the error log entries written by isShareServiceEnabled.
     */
    private static final String TAG = "FacebookWrapper";
    private static final String SHARING_SERVICE_PKG_NAME = "com.sonyericsson.appshare";
    private static final String SHARING_SERVICE_SHARE_CLASS_NAME =
            "com.sonyericsson.appshare.backend.facebook.ShareService";

    /**
     * Fixed target of every share request, built once from the two constant names.
     */
    private final ComponentName mShareComponent;
    private final Context mContext;

    /**
     * Create an instance of the wrapper.
     * @param context the application context used.
     */
    public FacebookShareWrapper(final Context context) {
        mContext = context;
        mShareComponent = new ComponentName(SHARING_SERVICE_PKG_NAME,
                SHARING_SERVICE_SHARE_CLASS_NAME);
    }

    /**
     * Check if a the sharing service component is present and enabled in the system.
     * @param component the component to check.
     * @return true if the components are available and enabled else false
     */
    private boolean isShareServiceEnabled(final ComponentName component) {

        // Starts false, so a missing PackageManager, a missing package or a lookup exception all
        // report the service as unavailable.
        boolean result = false;
        PackageManager manager;
        PackageInfo packageInfo = null;
        // Both states start as DISABLED so that if a lookup throws before they are read, the check
        // below cannot pass.
        int componentValue = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        int appValue = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        manager = mContext.getPackageManager();
        if (manager != null) {
            try {
                // Flags 0 asks only for basic package data; it throws NameNotFoundException when
                // the package is not installed.
                packageInfo = manager.getPackageInfo(SHARING_SERVICE_PKG_NAME, 0);
                if (packageInfo != null) {
                    componentValue =
                            manager.getComponentEnabledSetting(component);
                    appValue =
                            manager.getApplicationEnabledSetting(
                                    SHARING_SERVICE_PKG_NAME);
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLog.logError(TAG, "Couldn't find package name: " + SHARING_SERVICE_PKG_NAME);
            } catch (IllegalArgumentException e) {
                ErrorLog.logError(TAG, "Either "
                        + "[" + SHARING_SERVICE_PKG_NAME + "]"
                        + " or "
                        + "[" + SHARING_SERVICE_SHARE_CLASS_NAME + "]"
                        + " is not available.");
            }
            if (packageInfo != null) {
                // DEFAULT counts as enabled here, since it means the manifest state applies. Both
                // the component and its application must pass.
                if (   (componentValue == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            || componentValue == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
                    && (appValue == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            || appValue == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Share the given package to Facebook with the given comment.
     * @param packageName the name of the package to share.
     * @param comment the comment to attach to the post on Facebook.
     */
    public final void share(final String packageName, final String comment) {
        // When there is no Facebook account or the service is unavailable, nothing is sent and the
        // caller gets no signal.
        if (isShareAvailable()) {
            Intent intent = null;
            intent = new Intent();
            // The component is set explicitly, so only the sharing service's package can receive
            // this intent.
            intent.setComponent(mShareComponent);
            intent.setAction("com.sonyericsson.appshare.SHARE");
            intent.putExtra("PKG_NAME", packageName);
            intent.putExtra("COMMENT", comment);
            mContext.startService(intent);
        }
    }

    /**
     * Check if the account is logged in and the sharing service is enabled.
     * @return true if both the account is logged in, and the sharing service is enabled.
     */
    public final boolean isShareAvailable() {
        final AccountChecker checker = ShareSupportHolder.getSharingSupport();
        // A null checker counts as no account.
        final boolean hasAccount = checker != null ? checker.hasFacebookAccount(mContext) : false;
        // Runs even when there is no account, so both checks always happen.
        final boolean serviceEnabled = isShareServiceEnabled(mShareComponent);
        return hasAccount && serviceEnabled;
    }
}
