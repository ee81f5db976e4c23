/*
 * Applies an icon, title and badge delivered later by the icon cache to an application icon view
 * that bindActivity left showing the loading icon, using the child views captured at bind time.
 */
package com.sonyericsson.home.layer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.home.badge.BadgeView;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconCallback;

/*package*/ final class ActivityIconCallback implements IconCallback {
    final IconViewFactory owner;
    final View view;
    final boolean landscape;
    final ImageView image;
    final TextView label;
    final BadgeView badgeView;

    /*package*/ ActivityIconCallback(IconViewFactory owner, View view, boolean landscape, ImageView image, TextView label,
            BadgeView badgeView) {
        this.owner = owner;
        this.view = view;
        this.landscape = landscape;
        this.image = image;
        this.label = label;
        this.badgeView = badgeView;
    }

    @Override
    public final void onIconLoaded(Info info, Drawable icon, CharSequence title, String badgeText) {
        Object tag = view.getTag(IconViewFactory.tagKey);
        // The view may have been rebound to another info before loading finished, so a stale
        // result is dropped.
        if (info.equals(tag)) {
            if (landscape) {
                image.setImageDrawable(owner.toRounded(icon));
            } else {
                image.setImageDrawable(icon);
            }
            label.setText(title);
            // With no badge the view stays as bound, where bindActivity already hid the badge.
            if (badgeText != null) {
                badgeView.setText(badgeText);
                badgeView.setVisibility(View.VISIBLE);
            }
            owner.applyDescription(view, title, badgeText);
        }
    }
}
