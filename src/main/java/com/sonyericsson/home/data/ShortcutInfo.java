/*
 * Immutable shortcut value built three ways: directly by callers, from install-shortcut extras by
 * fromBundle, and from storage by the factory through the package-private full constructor.
 * Equality and the hash code both use the label and the intent's URI string, which is the same
 * string the factory stores.
 */
package com.sonyericsson.home.data;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A shortcut: a label and an intent, with an icon taken from another package's resources, from a
 * bitmap kept in Storage under a key, or from a file path. Shortcuts are equal when their labels
 * and intents are; icons are not compared.
 */
public class ShortcutInfo extends Info {
    private final String label;
    private final Intent intent;
    private final Intent.ShortcutIconResource iconResource;
    private final String iconKey;
    private final String iconPath;

    /**
     * Icon from a file path only.
     */
    public ShortcutInfo(String label, Intent intent, String iconPath) {
        this(label, intent, null, null, iconPath);
    }

    /**
     * Icon from another package's resource only.
     */
    public ShortcutInfo(String label, Intent intent, Intent.ShortcutIconResource iconResource) {
        this(label, intent, iconResource, null, null);
    }

    /**
     * @param iconKey the Storage key of the icon bitmap, or null
     */
    public ShortcutInfo(String label, Intent intent, Intent.ShortcutIconResource iconResource,
            String iconKey) {
        this(label, intent, iconResource, iconKey, null);
    }

    ShortcutInfo(String label, Intent intent, Intent.ShortcutIconResource iconResource,
            String iconKey, String iconPath) {
        this.label = label;
        this.intent = intent;
        this.iconResource = iconResource;
        this.iconKey = iconKey;
        this.iconPath = iconPath;
    }

    /**
     * Builds a shortcut from install-shortcut extras, or returns null without an intent. An icon
     * bitmap in the extras gets a new storage key, under which the caller stores it.
     */
    public static ShortcutInfo fromBundle(Bundle extras) {
        Parcelable intent = extras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
        // getParcelable returns null when the extra is absent, and null fails instanceof, so a
        // missing or wrongly typed intent makes the result null.
        if (!(intent instanceof Intent)) {
            return null;
        }
        Parcelable resource = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        String key = null;
        // Only the presence of a bitmap is checked; this object never holds the bitmap.
        if (extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap) {
            key = UUID.randomUUID().toString();
        }
        // A resource extra of any other type is dropped rather than cast, and the name may be
        // null.
        return new ShortcutInfo(extras.getString(Intent.EXTRA_SHORTCUT_NAME), (Intent) intent,
                resource instanceof Intent.ShortcutIconResource
                        ? (Intent.ShortcutIconResource) resource : null,
                key);
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public Intent getIntent() {
        // A copy on each call, so a caller that adds extras or flags cannot change the stored
        // intent or the URI that equality uses.
        return intent == null ? null : new Intent(intent);
    }

    /**
     * The package of the intent's component, else the intent's package; may be null.
     */
    @Override
    public String getPackageName() {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        // An explicit component wins: for an intent with component a/.Main and package b, the
        // result is a.
        return component != null ? component.getPackageName() : intent.getPackage();
    }

    /**
     * Only a shortcut into a known package can be shared.
     */
    public boolean isShareable() {
        return getPackageName() != null;
    }

    /**
     * The Storage key of the icon bitmap, or null when none is stored.
     */
    public String getKey() {
        return iconKey;
    }

    /**
     * Same value as getKey and getIconFileId.
     */
    public String getStorageKey() {
        return iconKey;
    }

    public String getIconFileId() {
        return iconKey;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Intent.ShortcutIconResource getIconResource() {
        return iconResource;
    }

    String getIntentUri() {
        // Null without an intent; the factory, equals, hashCode and toString all go through this
        // string.
        return intent == null ? null : intent.toUri(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo other = (ShortcutInfo) o;
        return ActivityInfo.equal(label, other.label)
                && ActivityInfo.equal(getIntentUri(), other.getIntentUri());
    }

    @Override
    public int hashCode() {
        String uri = getIntentUri();
        // Combines the same two values that equals compares, so equal shortcuts hash alike; with a
        // null label and no intent the hash is 0.
        return (label == null ? 0 : label.hashCode()) * 31 + (uri == null ? 0 : uri.hashCode());
    }

    @Override
    public String toString() {
        return "ShortcutInfo[" + label + " " + getIntentUri() + "]";
    }
}
