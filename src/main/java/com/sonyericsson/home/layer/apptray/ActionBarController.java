/*
 * Drives the app tray's action bar: the constructor configures and hides it, bindMenu captures the
 * sort and edit menu items, and later calls swap their icons or enabled state. Icon and edit-mode
 * updates do nothing until bindMenu has found the items, so the menu must be bound before these
 * calls take effect.
 */
package com.sonyericsson.home.layer.apptray;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

public final class ActionBarController {
    
    private MenuItem sortMenuItem;
    private MenuItem editMenuItem;
    private final ActionBar actionBar;
    
    public ActionBarController(ActionBar bar) {
        actionBar = bar;
        // Only the title is shown, and the bar starts hidden until showActionBar is called.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(R.string.home_action_bar_applications_txt);
        actionBar.hide();
    }
    
    public void hideActionBar() {
        actionBar.hide();
    }
    
    public void updateSortIcon(int sortOrder) {
        if (sortMenuItem != null) {
            // Orders 1, 2 and 3 get their own icons; any other value, such as 0, keeps the
            // free-order icon.
            int iconId = R.drawable.sort_free;
            switch (sortOrder) {
                case 1:
                    iconId = R.drawable.sort_az;
                    break;
                case 3:
                    iconId = R.drawable.sort_latestinstalled;
                    break;
                case 2:
                    iconId = R.drawable.sort_mostused;
                    break;
            }
    
            sortMenuItem.setIcon(iconId);
        }
    }

    public void bindMenu(Menu menu) {
        sortMenuItem = menu.findItem(R.id.sort_menu_item);
        editMenuItem = menu.findItem(R.id.edit_menu_item);
    }

    public void setEditMode(boolean mode) {
        if (editMenuItem != null) {
            int iconId = R.drawable.edit_unlocked;
            if (!mode) {
                iconId = R.drawable.edit_locked;
            }
            editMenuItem.setIcon(iconId);
        }
        if (sortMenuItem != null) {
            // Sorting is requested disabled while editing and enabled otherwise.
            HomeScreenSettings.setItemEnabledUnlessLocked(sortMenuItem, !mode);
        }
    }

    public void showActionBar() {
        actionBar.show();
    }
}
