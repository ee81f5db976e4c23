package com.sonyericsson.home.layer.share;

import android.content.Context;

/**
 * Factory for creating instances of {@link FacebookShareWrapper}.
 */
public final class ShareWrapperFactory {

    private static FacebookShareWrapper sInstance = null;

    /**
     * Get an instance of {@link FacebookShareWrapper}. If an instance is held, just return that.
     * If not, create a new instance with the given context.
     * @param context the context used to create the instance of {@link FacebookShareWrapper} if
     *        no instance is held.
     * @return the instance, or NULL if context is NULL and no instance exists.
     */
    public static FacebookShareWrapper getInstance(final Context context) {
        // sInstance is never assigned in this class. Every call with a non-null context returns a
        // new wrapper, and a null context returns null.
        FacebookShareWrapper result = null;
        if (sInstance != null) {
            result = sInstance;
        } else if (context != null) {
            result = new FacebookShareWrapper(context);
        }
        return result;
    }
}
