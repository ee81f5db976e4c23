package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;

/**
 * Holds view info and rect data.
 */
public class DesktopItem {

    /**
     * Default constructor
     */
    public DesktopItem() {
    }

    /**
     * @param info {@link Info}
     * @param rect {@link DesktopRect}
     */
    public DesktopItem(final Info info, final DesktopRect rect) {
        this.info = info;
        this.rect = rect;
    }

    /**
     * @return {@link Info}
     */
    public final Info getInfo() {
        return info;
    }

    /**
     * @param info {@link Info}
     */
    public final void setInfo(final Info info) {
        this.info = info;
    }


    /**
     * @return {@link DesktopRect}
     */
    public final DesktopRect getRect() {
        return rect;
    }


    Info info;
    DesktopRect rect;
}
