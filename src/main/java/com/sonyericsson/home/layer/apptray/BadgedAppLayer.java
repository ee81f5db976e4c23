/*
 * Supplies one overlay effect per app tray position and keeps each effect it hands out in a set,
 * so pause, resume and stop commands can be broadcast to all of them. getPaneAt reads the
 * adapter's activity at that index, and the registry check decides whether the badge bitmap is
 * attached.
 */
package com.sonyericsson.home.layer.apptray;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sonyericsson.effects.BadgeOverlayEffect;
import com.sonyericsson.effects.FloatingBadgeEffect;
import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.PaneAnimationProvider;

import java.util.HashSet;
import java.util.Iterator;

/**
 * BadgedAppLayer overlays a badge effect on items which
 * are visible in the PackageRegistry or not contained in it.
 */
public final class BadgedAppLayer extends PaneAnimationProvider {
    private AppTrayAdapter source;
    private PackageRegistry filter;
    private Bitmap badge;
    private int badgeSize;
    private boolean alternateView;
    /**
     * Holds the effects returned by getPaneAt; an entry leaves only when it is passed back through
     * setPane.
     */
    HashSet views = new HashSet();
    
    public BadgedAppLayer(AppTrayAdapter adapter, PackageRegistry reg, Bitmap badge, int badgeSize) {
        source = adapter;
        filter = reg;
        this.badge = badge;
        this.badgeSize = badgeSize;
    }

    private void sendToViews(String command) {
        Iterator it = views.iterator();
        while (it.hasNext()) {
            ((OverlayEffect)it.next()).onCommand(command, 0, 0, null);
        }
    }
    
    @Override
    public void setPane(OverlayEffect pane) {
        // Takes the pane out of the broadcast set before the base class receives it, so later
        // commands no longer reach it.
        views.remove(pane);
        super.setPane(pane);
    }

    public void setAlternateView(boolean alternateView) {
        this.alternateView = alternateView;
    }
    
    @Override
    public OverlayEffect getPaneAt(int index) {
        ActivityInfo activityInfo = source.getActivityInfo(index);
        OverlayEffect effect = null;
        // The alternate flag affects only effects created after it changes; existing ones keep
        // their type.
        if (!alternateView) {
            effect = BadgeOverlayEffect.obtain();
        } else {
            effect = FloatingBadgeEffect.obtain();
        }
        if (ReorderablePages.isPlaceable(filter, activityInfo)) {
            Bundle bundle = new Bundle();
            // The badge is sent with the configured size as both width and height.
            bundle.putParcelable("badge", badge);
            effect.onCommand("badge", badgeSize, badgeSize, bundle);
        }
        views.add(effect);
        return effect;
    }
    
    public Bitmap getBadge() {
        return badge;
    }
    
    public void pauseViews() {
        sendToViews("pause");
    }
    
    public void resumeViews() {
        sendToViews("resume");
    }
    
    public void stopViews() {
        sendToViews("stop");
    }
}
