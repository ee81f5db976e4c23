package com.sonyericsson.home;

import android.content.Context;

import com.sonyericsson.home.customization.CustomizationLoader;

/**
 * CustomSettings loads the customization settings of the home application.
 */
public final class CustomSettings extends CustomizationLoader {
    /**
     * Name of the attribute for the app share enabled flag.
     */
    private static final String ATTR_APP_SHARE_ENABLED = "app-share-enabled";

    /**
     * Name of the attribute for the stk usim name display flag.
     */
    private static final String ATTR_STK_USIM_NAME_DISPLAY_ENABLED = "stk-usim-name-display-enabled";

    /**
     * App share enabled.
     */
    private boolean appShareEnabled = true;

    /**
     * Indicates whether Stk displays Usim name or not.
     */
    private boolean stkUsimNameDisplayEnabled = true;

    /**
     * Creates a new CustomSettings.
     *
     * @param context The current context.
     * @param category The settings category.
     */
    public CustomSettings(Context context, String category) {
        super(context, category);
    }

    /**
     * @return true if STK usim name display is enabled.
     */
    public final boolean getStkUsimNameDisplayEnabled() {
        // True until a loaded file or resource sets this key.
        return stkUsimNameDisplayEnabled;
    }

    @Override
    protected final boolean applySetting(String key, String value) {
        // The return value tells the caller whether the key was handled; only the two known keys
        // return true. Boolean.parseBoolean gives true only for "true" in any letter case, so any
        // other value, including null, turns the flag off. A later load of the same key overwrites
        // the earlier value.
        boolean foundAttribute = true;
        if (ATTR_APP_SHARE_ENABLED.equals(key)) {
            appShareEnabled = Boolean.parseBoolean(value);
        } else if (ATTR_STK_USIM_NAME_DISPLAY_ENABLED.equals(key)) {
            stkUsimNameDisplayEnabled = Boolean.parseBoolean(value);
        } else {
            foundAttribute = false;
        }
        return foundAttribute;
    }
}
