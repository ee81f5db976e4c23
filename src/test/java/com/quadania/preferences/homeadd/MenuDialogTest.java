/*
 * Starts home under Robolectric and opens its menus through key events, the tray button and the
 * options menu the window built, then checks what each item started or changed. pressMenuKey sends
 * a short down-up menu press and returns the dialog it opened. click reopens that dialog for each
 * item, checks the row's label and clicks it. The assertStarted helpers each pop the next started
 * activity. Each click clears earlier starts first, so a check only sees the start its own item
 * caused.
 */
package com.quadania.preferences.homeadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.xhome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's menus, opened as a user opens them: the home-add menu (menu key with the app tray
 * hidden), the app tray's action-bar menu, and the menu key's long press. Each item reaches its job.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    private HomeActivity home;

    @Before
    public void start() throws Exception {
        HomeStart.installApps();
        home = (HomeActivity) HomeStart.startHome().get();
    }

    /** A short press of the menu key; with the app tray hidden it opens the home-add menu. */
    private Dialog pressMenuKey() throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up 100 ms apart with repeat count 0 make a short press;
        // menuKeyLongPressRunsItsAction inserts a long-press repeat between them.
        home.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        home.dispatchKeyEvent(new KeyEvent(now, now + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        HomeStart.idle();
        // Read as the latest dialog, so it is whatever the press opened: the home-add menu, or the
        // unlock question while the desktop is locked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Opens the menu, checks the item's label and clicks it. */
    private void click(int position, int label) throws Exception {
        shadowOf(home).clearNextStartedActivities();
        Dialog menu = pressMenuKey();
        GridView grid = (GridView) menu.findViewById(R.id.home_add_dialog_grid_view);
        // The grid must hold exactly 8 items, since the tests index positions 0 to 7.
        assertEquals(8, grid.getCount());
        // The child at the given position is read directly, so that item must be among the grid's
        // built children.
        TextView shown = (TextView) grid.getChildAt(position).findViewById(R.id.icon_label);
        assertEquals(home.getString(label), shown.getText().toString());
        shadowOf(grid).performItemClick(position);
        HomeStart.idle();
        // Every item dismisses the menu, whatever job it starts.
        assertFalse(menu.isShowing());
    }

    private void assertStarted(int requestCode, String cls) {
        // Pops the next start-for-result, so each call consumes one entry, in start order.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(cls, started.intent.getComponent().getClassName());
    }

    private void assertStarted(String action) {
        // Checks only the action of the next plain start, for intents that name no component.
        assertEquals(action, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void itemsStartTheirJobs() throws Exception {
        click(0, R.string.homeadd_add_widget_application_name_txt);
        // Each item gets a freshly opened menu, so the items are checked independently.
        assertStarted(0, "com.velnenor.home.homeadd.AddWidgetActivity");

        click(1, R.string.homeadd_shortcut_title);
        assertStarted(1340, "com.velnenor.home.homeadd.ShortcutActivity");

        click(2, R.string.launcher_actions_title);
        // Item 2 goes through ShortcutHelperActivity and names LauncherActions in CLASS_NAME; its
        // request code is not checked.
        ShadowActivity.IntentForResult helper = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.quadania.xperia.home.preferences.ShortcutHelperActivity", helper.intent.getComponent().getClassName());
        assertEquals("com.quadania.xperia.home.preferences.LauncherActions", helper.intent.getStringExtra("CLASS_NAME"));
        assertEquals(4, helper.intent.getIntExtra("PICKED_TYPE", 0));

        click(3, R.string.home_action_bar_wallpaper_txt);
        // The wallpaper item starts a chooser that wraps ACTION_SET_WALLPAPER in EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(4, R.string.home_action_bar_preferences_txt);
        assertEquals("com.quadania.xperia.home.preferences.Preferences",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(5, R.string.apptray_more_menu_item_txt_system_settings);
        assertStarted(android.provider.Settings.ACTION_SETTINGS);

        click(6, R.string.apptray_more_menu_item_txt_mng_apps);
        assertStarted(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
    }

    /** The app tray's action bar: the sort and edit items and the configured "more" items. */
    @Test
    public void trayMenuItemsReachTheirJobs() throws Exception {
        // The tray is opened with its button and checked to be visible before its menu is used.
        home.appTrayButton.performClick();
        HomeStart.idle();
        assertTrue(home.appTrayLayer.isVisible());
        // The menu the window built through HomeActivity.onCreateOptionsMenu.
        Menu menu = HomeScreenSettings.optionsMenu;
        // Picking most-used saves sort order 2 under home_apptray. The default of -1 makes a
        // missing key fail the check.
        menu.findItem(R.id.sort_menu_item).getSubMenu().performIdentifierAction(R.id.sort_option_most_used, 0);
        assertEquals(2, home.getSharedPreferences("home_apptray", 0).getInt("preference_apptray_sort_order", -1));
        // The edit item toggles: the first press enters edit mode and the second leaves it.
        menu.performIdentifierAction(R.id.edit_menu_item, 0);
        assertTrue(home.appTrayLayer.isEditing());
        menu.performIdentifierAction(R.id.edit_menu_item, 0);
        assertFalse(home.appTrayLayer.isEditing());

        Menu more = menu.findItem(R.id.more_menu_item).getSubMenu();
        // Starts are cleared so the more-menu checks see only their own starts, in order.
        shadowOf(home).clearNextStartedActivities();
        more.performIdentifierAction(R.id.more_option_widgets, 0);
        assertStarted(0, "com.velnenor.home.homeadd.AddWidgetActivity");
        more.performIdentifierAction(R.id.more_option_launcher_settings, 0);
        assertEquals("com.quadania.xperia.home.preferences.Preferences",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        more.performIdentifierAction(R.id.more_option_mng_apps, 0);
        assertStarted(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        more.performIdentifierAction(R.id.more_option_system_settings, 0);
        assertStarted(android.provider.Settings.ACTION_SETTINGS);
        more.performIdentifierAction(R.id.more_option_play, 0);
        // The store item is checked only by its CATEGORY_APP_MARKET category.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_MARKET));
        // The overflow copies.
        shadowOf(home).clearNextStartedActivities();
        // The _2 ids are performed on the top-level menu and must start the same activities as
        // their more-menu twins.
        menu.performIdentifierAction(R.id.more_option_widgets_2, 0);
        assertStarted(0, "com.velnenor.home.homeadd.AddWidgetActivity");
        menu.performIdentifierAction(R.id.more_option_launcher_settings_2, 0);
        assertEquals("com.quadania.xperia.home.preferences.Preferences",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A long press of the menu key runs the gestures setting's action (here: start Calculator). */
    @Test
    public void menuKeyLongPressRunsItsAction() throws Exception {
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // A phone's launcher activities are exported (Robolectric leaves the flag false).
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(calculator).exported = true;
        // The action and the component to start are saved before the key events, so they are in
        // place when the long press is handled.
        home.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).edit()
                .putString("menuButtonLongPressAction", "7")
                .putString("menuButtonLongPressAction_pkgName", calculator.getPackageName())
                .putString("menuButtonLongPressAction_clsName", calculator.getClassName()).commit();
        long now = SystemClock.uptimeMillis();
        home.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        // The second down has repeat count 1 and FLAG_LONG_PRESS, as the system sends while a key
        // is held; the up 100 ms later ends the press.
        home.dispatchKeyEvent(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1,
                0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        home.dispatchKeyEvent(new KeyEvent(now, now + 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        HomeStart.idle();
        // Calculator must be the first start after the press.
        assertEquals(calculator, shadowOf(home).getNextStartedActivity().getComponent());
        // The release that ends a long press does not open the menu.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockItemLocksDesktopUntilUnlockDialogSaysYes() throws Exception {
        // Item 7 locks the desktop. The default of false makes a missing key fail the check.
        click(7, R.string.apptray_more_menu_item_txt_lock_desktop);
        assertTrue(home.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopLocked", false));
        // The app tray's menu follows: unlock shown, lock and the widget item hidden.
        Menu menu = HomeScreenSettings.optionsMenu;
        // The same menu reference is read again after unlocking, so its items must change in
        // place.
        assertTrue(menu.findItem(R.id.more_option_unlock_desktop).isVisible());
        assertFalse(menu.findItem(R.id.more_option_lock_desktop).isVisible());
        assertFalse(menu.findItem(R.id.more_option_widgets).isVisible());

        // While locked, the menu key asks to unlock instead.
        AlertDialog unlock = (AlertDialog) pressMenuKey();
        // While the desktop is locked, the menu press opens an AlertDialog with the unlock
        // question instead of MenuDialog.
        assertEquals(home.getString(R.string.preferences_unlock_desktop_question),
                shadowOf(unlock).getMessage().toString());
        // The positive button confirms the unlock.
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeStart.idle();
        // The default of true makes a missing key fail the check.
        assertFalse(home.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopLocked", true));
        assertTrue(menu.findItem(R.id.more_option_lock_desktop).isVisible());
        // Once unlocked, the menu key opens MenuDialog again.
        assertTrue(pressMenuKey() instanceof MenuDialog);
    }
}
