/*
 * Sets a shortcut icon delivered later by the icon cache on a view bound by bindShortcut,
 * replacing the loading icon, and uses the title as the view's content description.
 */
package com.sonyericsson.home.layer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconCallback;

/*package*/ final class ShortcutIconCallback implements IconCallback {
	final IconViewFactory owner;
    final View view;
    final boolean landscape;
    final ImageView image;

    ShortcutIconCallback(IconViewFactory outer, View view, boolean landscape, ImageView image) {
    	this.owner = outer;
        this.view = view;
        this.landscape = landscape;
        this.image = image;
    }

    @Override
    public final void onIconLoaded(Info info, Drawable icon, CharSequence title, String badgeText) {
        Object tag = view.getTag(IconViewFactory.tagKey);
        if (info.equals(tag)) {
            if(landscape)
            	image.setImageDrawable(owner.toRounded(icon));
            else
            	image.setImageDrawable(icon);
            // The label text was set from the shortcut at bind time, so only the description takes
            // the loaded title.
            view.setContentDescription(title);
        }
    }
}
