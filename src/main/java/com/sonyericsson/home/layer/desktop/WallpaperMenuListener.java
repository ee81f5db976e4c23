/*
 * Handles the desktop's wallpaper menu. HomeScreenSettings.resolveActionIndex maps a selected id
 * to a command that opens a wallpaper chooser, a theme chooser or the settings screen. Dismissing
 * the menu hides the action bar.
 */
package com.sonyericsson.home.layer.desktop;

import android.content.Intent;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.view.MenuListener;
import com.sonyericsson.xhome.R;

final class WallpaperMenuListener implements MenuListener {

    final DesktopController desktop;

    WallpaperMenuListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onDismissed() {
        desktop.hideActionBar();
    }

    @Override
    public final boolean onItemSelected(long id) {
        // The id is cast to int before it is resolved. Any command other than 0, 1 or 2 returns
        // false, which tells the menu the selection was not handled.
        int command = HomeScreenSettings.resolveActionIndex((int) id);
        boolean ret = true;
        switch (command) {
            case 0:
                Intent chooser = Intent.createChooser(
                        new Intent(Intent.ACTION_SET_WALLPAPER),
                        desktop.context.getText(
                                R.string.home_dialog_title_pick_wallpaper_txt));
                // NEW_TASK together with CLEAR_TASK starts the chooser in a new task, clearing any
                // existing task it would join.
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                desktop.context.startActivity(chooser);
                break;
            case 1:
                Intent themeChooser = Intent.createChooser(
                        new Intent("com.sonyericsson.theme.intent.action.SET_RUNTIME_THEME"),
                        desktop.context.getText(
                                R.string.home_dialog_title_select_theme_txt));
                themeChooser.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                desktop.context.startActivity(themeChooser);
                break;
            case 2:
                // Opens the settings screen by explicit package and class name, with no launch
                // animation.
                Intent settings = new Intent();
                settings.setClassName("com.sonyericsson.xhome",
                        "com.quadania.xperia.home.preferences.Preferences");
                settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                desktop.context.startActivity(settings);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

}
