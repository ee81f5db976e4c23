/*
 * Sets a folder icon delivered later by the icon cache on the image of a view bound by bindFolder,
 * applying the mirrored reflection style in landscape.
 */
package com.sonyericsson.home.layer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconCallback;

/*package*/ final class FolderIconCallback implements IconCallback {
    final IconViewFactory owner;
	final View view;
    final boolean landscape;
    final ImageView image;

    /*package*/ FolderIconCallback(IconViewFactory owner, View view, boolean landscape, ImageView image) {
    	this.owner = owner;
        this.view = view;
        this.landscape = landscape;
        this.image = image;
    }

    @Override
    public final void onIconLoaded(Info info, Drawable icon, CharSequence title, String badgeText) {
        Object tag = view.getTag(IconViewFactory.tagKey);
        // Skips the result if the view now carries a different info, as after reuse for another
        // folder.
        if (info.equals(tag)) {
            if(landscape)
            	image.setImageDrawable(owner.toRounded(icon));
            else
            	image.setImageDrawable(icon);
        }
    }
}
