/*
 * Holds the launcher's home screen settings and the layout state derived from them, as static
 * fields and methods shared by the whole home activity. Most getters read the shared preferences
 * file through the static context, so initializeApplication or initialize must run before any of
 * them. initializeLayout turns preferences, display metrics and window flags into cell sizes and
 * insets. The layout and toggle methods push those sizes into the desktop, stage and app tray
 * views registered through the set* and bind* methods. Preference screens raise the needs* flags,
 * and applyPendingUpdates later replays only the refreshes those flags request, while key, menu,
 * swipe and intent hooks dispatch stored actions through runLauncherAction.
 */
package com.quadania.preferences;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.preferences.homeadd.MenuDialog;
import com.quadania.preferences.homeadd.UnlockDialog;
import com.sonyericsson.effects.OffsetAnimation;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeApplication;
import com.sonyericsson.home.layer.PaneIndicator;
import com.sonyericsson.home.layer.apptray.AppTrayController;
import com.sonyericsson.home.layer.desktop.DesktopModelManager;
import com.sonyericsson.home.layer.folder.FolderController;
import com.sonyericsson.home.layer.stage.StageController;
import com.sonyericsson.home.layer.stage.StagePaneView;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.util.PagedList;
import com.sonyericsson.xhome.R;
import com.velnenor.home.homeadd.CategoryInfo;
import com.velnenor.home.homeadd.FolderInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public final class HomeScreenSettings {
	
	/**
	 * Set outside this class; applyPendingUpdates acts on it only while needsFullRefresh is also
	 * true, and clears it once the desktop grid has been rebuilt.
	 */
	static public boolean needsAppTrayReset = false;
	/**
	 * Master switch for applyPendingUpdates: the other needs* flags are ignored until this is
	 * true, and it is cleared at the end of every pass that runs.
	 */
	static public boolean needsFullRefresh = false;
	/**
	 * Requests the stage background, dock margin and stage pane re-measure in applyPendingUpdates;
	 * cleared after that step.
	 */
	static public boolean needsStageRefresh = false;
	/**
	 * Requests the backplate alpha, paginator and app tray grid refresh; applied only once
	 * desktopPane and appTrayIndicator are registered, otherwise it stays set until a later full
	 * refresh.
	 */
	static public boolean needsAppTrayRefresh = false;
	/**
	 * Set by setOptionsMenu; handleKeyUp uses it to open the more menu while the app tray layer is
	 * visible.
	 */
	static public Menu optionsMenu = null;
	/**
	 * Guards initPaneViewOnce so PaneViewInitRunnable runs only while this is still false.
	 */
	static public boolean appTrayEntered = false;
	/**
	 * One-shot wallpaper scroll mode: 0 sets offsets directly, 1 and 2 start a WallpaperScrollTask
	 * with false or true. setWallpaperMode stores it and setWallpaperOffsetWithMode resets it to 0
	 * after each use.
	 */
	static private int wallpaperMode = 0;
	/**
	 * While true, setWallpaperOffsetWithMode leaves the wallpaper offsets untouched.
	 */
	static public boolean wallpaperLocked = false;
	/**
	 * Mirrors the persisted desktopLocked preference; initializeLayout reloads it and
	 * setDesktopLocked writes both the field and the preference.
	 */
	static public boolean isDesktopLocked = false;
	static private MenuDialog unlockedDialog = null;
	static private AlertDialog lockedDialog = null;
	/**
	 * Both dialogs are recreated by every initializeLayout call; activeDialog always points at one
	 * of them, the locked one while isDesktopLocked is true, and is what the menu key and swipe
	 * actions open.
	 */
	static private Dialog activeDialog = null;
	
	// common
	static int dockOffset, stageHeight, stageCellWidth, stageCellHeightLand, stageCellHeightPort, stageCellWidthLand, stageCellWidthPort, 
		desktopCellWidthPort, desktopCellHeightPort, desktopCellWidthLand, desktopCellHeightLand, 
		appTrayHeight, stageTabWidth, desktopIndicatorHeight, verticalPadding, smallVerticalPadding, horizontalPadding, 
		appTrayRowHeight, appTrayLabelHeight, appTrayEdgePadding, backplateWidth, screenWidth;  
	/**
	 * Filled by initializeLayout from the default display's metrics; the pixel sizes declared
	 * above are computed in the same pass and stay stale until it runs again.
	 */
	static float density, scaledDensity;
	/**
	 * isLandscape is copied from HomeApplication.isReady(), the flag initializeApplication stores
	 * from the configuration orientation. stageHidden gates every show, hide and animate helper
	 * below; stageEnabled records whether inflateStageIfEnabled found the stage allowed.
	 */
	static boolean isLandscape, stageHidden, stageEnabled;
	/**
	 * Assigned only on the initialize path (initializeLayout with inflate true); view helpers
	 * dereference it without checks, so they need that call first.
	 */
	static HomeActivity homeActivity;
	static Application application;
	/**
	 * Registered views: setDeskIndicator, setAppTrayIndicator, setDesktopPane, setAppTrayPane,
	 * bindStageViews and the set*BgView methods fill these, and the layout methods assume they are
	 * set before they run.
	 */
	static PaneIndicator desktopIndicator, appTrayIndicator;
	static PaneView desktopPane;
	static StagePaneView stagePane;
	static View appTrayView, stageBgView, desktopBgView, appTrayBgView, blackBgView;
	/**
	 * Looked up by bindMenuItems from the current options menu; refreshMenuState reads them and
	 * calls the sort and edit items without a null check.
	 */
	private static MenuItem sortMenuItem, editMenuItem, widgetsMenuItem, unlockMenuItem, lockMenuItem,
		widgetsMenuItem2, unlockMenuItem2, launcherSettingsMenuItem, launcherSettingsMenuItem2;
	
	// Context
	static Context context = null;

    public static boolean isLegacyFeatureOn() {
        return true;
    }
	
	public static boolean isAppTrayInfiniteScroll() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayInfiniteScroll", false);
	}

	public static int getAppTrayBgOpacity() {
		// The stored opacity is a percentage-like value; applyBackgroundAlpha and
		// applyPendingUpdates multiply it by 2.55 to get a 0 to 255 alpha.
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("apptrayBgOpacity", context.getResources().getInteger(R.integer.apptray_pane_opacity));
	}

	/**
	 * In portrait (isReady false) this reads the stored row count; in landscape it reads the
	 * column count, while getAppTrayColumns does the reverse, so the app tray grid's two
	 * dimensions swap with orientation. Example: 5 rows and 4 columns stored give a 5 by 4 grid in
	 * portrait and 4 by 5 in landscape.
	 */
	public static int getAppTrayGridSize() {
		if (!((HomeApplication)application).isReady()) {
			return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numAppTrayRows_int", context.getResources().getInteger(R.integer.apptray_grid_rows));
		} else {
			return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numAppTrayCols_int", context.getResources().getInteger(R.integer.apptray_grid_cols));
		}
	}

	public static int getAppTraySortOrder() {
		// Kept in a separate preferences file from the other settings; 1 when nothing is stored.
		return context.getSharedPreferences("home_apptray", 0).getInt("preference_apptray_sort_order", 1);
	}
	
	/**
	 * The paginator preferences are string codes: "0" makes the layout methods set the indicator
	 * alpha to 0, "1" always reserves room for it, and "2" reserves room only when overlap is off
	 * and makes update*Paginator hide the indicator. Both app tray paginator getters share their
	 * defaults with the desktop ones.
	 */
	public static String getAppTrayPaginatorLand() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("appTrayPaginatorLand", context.getResources().getString(R.string.defaultvalue_deskPaginatorLand));
	}

	public static String getAppTrayPaginatorPort() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("appTrayPaginatorPort", context.getResources().getString(R.string.defaultvalue_deskPaginatorPort));
	}
	
	public static String getAppTrayPaginatorPos() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("appTrayPaginatorPos", context.getResources().getString(R.string.defaultvalue_deskPaginatorPos));
	}

	public static String getDeskPaginatorLand() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("deskPaginatorLand", context.getResources().getString(R.string.defaultvalue_deskPaginatorLand));
	}

	public static String getDeskPaginatorPort() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("deskPaginatorPort", context.getResources().getString(R.string.defaultvalue_deskPaginatorPort));
	}
	
	public static String getDeskPaginatorPos() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("deskPaginatorPos", context.getResources().getString(R.string.defaultvalue_deskPaginatorPos));
	}

	public static String getStageBg() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("stageBg", "0");
	}

	/**
	 * Despite the stage prefix, these are the sizes the desktop cell grid receives in toggleStage,
	 * inflateStageIfEnabled and applyPendingUpdates; both follow the orientation cached in
	 * isLandscape.
	 */
	public static int getStageCellHeight() {
		return !isLandscape ? stageCellHeightPort : stageCellHeightLand;
	}

	public static int getStageCellWidth() {
		return !isLandscape ? stageCellWidthPort : stageCellWidthLand;
	}

	public static int getDesktopCols() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numDesktopCols_int", context.getResources().getInteger(R.integer.desktop_grid_cols));
	}

	/**
	 * Stored in tenths of an sp: the default 130 means 13.0 sp, as getDesktopLabelSize divides by
	 * 10.
	 */
	public static int getDesktopLabelsTextSize() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("desktopLabelsTextSize", 130);
	}

	public static boolean isStageSupported() {
		return true;
	}

	public static boolean isDesktopInfiniteScroll() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopInfiniteScroll", false);
	}

	public static int getDesktopRows() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numDesktopRows_int", context.getResources().getInteger(R.integer.desktop_grid_rows));
	}

	public static String getIcsWidgetMethod() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("ICSwidgetMethod", "0");
	}

	public static String getIconPack() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("iconPack", "none");
	}

    /**
     * True only below API 16 when the package lacks BIND_APPWIDGET, the case where neither a
     * direct bind nor the bindAppWidgetIdIfAllowed path can succeed.
     */
    public static boolean needsLegacyWidgetBind() {
        boolean isIcs = false;

        if (Build.VERSION.SDK_INT >= 16) {
           isIcs = false;
        } else {
           isIcs = true;
        }

        return (!hasBindWidgetPermission() && isIcs);
    }

	public static boolean isSonyColorThemeEnabled() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("SonyColorThemes", false);
	}

	public static int getStageBgColorFilter() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("stageBgColorFilter", 0);
	}

	/**
	 * Portrait returns the stage strip height; landscape returns the stage column width, since the
	 * stage is measured by width there.
	 */
	public static int getStageLayoutSize() {
		return (!isLandscape) ? stageHeight : stageCellWidth;
	}

	/**
	 * In landscape this is appTrayHeight, one fifth of the height below the status bar;
	 * toggleStage and applyPendingUpdates feed it to the stage pane's portraitInset and the stage
	 * items' cellHeight.
	 */
	public static int getAppTrayLayoutSize() {
        return (!isLandscape) ? stageHeight : appTrayHeight;
	}

	/**
	 * Rounds half up for positive values by adding 0.5 before truncating: 25 dp at density 1.5
	 * gives 37.5 + 0.5 = 38. Negative results truncate toward zero, so -20 dp at density 2 gives
	 * (int)(-39.5) = -39 rather than -40.
	 */
	private static int dpToPixels(float scale, float dp) {
		return (int) (0.5f + dp * scale);
	}

	/**
	 * Needs all three: the stored method "1", no BIND_APPWIDGET permission and an API level below
	 * 16. When true, the widget and shortcut pickers fall back to the home activity's numbered
	 * dialogs 30 and 32.
	 */
	private static boolean usesConventionalWidgetBind() {
		return (context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("ICSwidgetMethod", "0").equals("1") && !hasBindWidgetPermission() && Build.VERSION.SDK_INT < 16);
	}

	public static boolean isAppShareEnabled(Context ctx) {
		return ctx.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("appShare", false);
	}

	/**
	 * Must run before refreshMenuState, which reads these fields; ids missing from the menu leave
	 * null, which the two visibility helpers skip.
	 */
	public static void bindMenuItems(Menu menu) {
		sortMenuItem = menu.findItem(R.id.sort_menu_item);
		editMenuItem = menu.findItem(R.id.edit_menu_item);
		widgetsMenuItem = menu.findItem(R.id.more_option_widgets);
		widgetsMenuItem2 = menu.findItem(R.id.more_option_widgets_2);
		launcherSettingsMenuItem = menu.findItem(R.id.more_option_launcher_settings);
		launcherSettingsMenuItem2 = menu.findItem(R.id.more_option_launcher_settings_2);
		unlockMenuItem = menu.findItem(R.id.more_option_unlock_desktop);
		unlockMenuItem2 = menu.findItem(R.id.more_option_unlock_desktop_2);
		lockMenuItem = menu.findItem(R.id.more_option_lock_desktop);
	}

	/**
	 * GONE hides the label without reserving space; only a visible label triggers the icon shrink
	 * in configureLabelIcon.
	 */
	public static View configureFolderIcon(View itemView) {
		View imageView = itemView.findViewById(R.id.icon_label);
		boolean showTitles = isDesktopFolderTitles();
		imageView.setVisibility((showTitles) ? View.VISIBLE : View.GONE);
		if (showTitles) configureLabelIcon(itemView);
		return itemView;
	}

	public static View configureShortcutIcon(View itemView) {
		View imageView = itemView.findViewById(R.id.icon_label);
		boolean showTitles = isDesktopShortcutTitles();
		imageView.setVisibility((showTitles) ? View.VISIBLE : View.GONE);
		if (showTitles) configureLabelIcon(itemView);
		return itemView;
	}

	/**
	 * Fits the icon and its label into the app tray cell height, leaving the icon's natural size
	 * when it already fits.
	 */
	public static View configureAppTrayIcon(View convertView) {
		View imageView = convertView.findViewById(R.id.icon_label);
		boolean showLabels = getAppTrayLabelsVisible(isLandscape);
		imageView.setVisibility((showLabels) ? View.VISIBLE : View.GONE);
		if (showLabels) {
			View iconImageView = convertView.findViewById(R.id.icon_image);
			TextView labelTextView = (TextView)convertView.findViewById(R.id.icon_label);
			// Label padding is about 1.69 label heights, plus 1.2 more in portrait. Example: 130
			// stored gives 13 sp; at scaled density 2 that is 26 px, padding (int)(44.0 + 0.5) =
			// 44, plus (int)(31.2 + 0.5) = 31 in portrait, 75 in all. With a 96 px icon and a 150
			// px cell, 171 exceeds 150 so the icon becomes 75 px square.
			int iconSize = getAppTrayIconSize(), padding = (int)((1.69231f * getAppTrayLabelSp()) + 0.5f);
			if (!isLandscape) {
				padding += (int)(1.2f * getAppTrayLabelSp() + 0.5f);
			}
			// getDesktopCellHeight returns the app tray grid cell height computed in
			// initializeLayout, which is the limit here.
			int iconCellSize = getDesktopCellHeight();
			if (iconSize + padding > iconCellSize) {
				iconSize = iconCellSize - padding;
			}
			((ViewGroup.MarginLayoutParams)iconImageView.getLayoutParams()).height = iconSize;
			((ViewGroup.MarginLayoutParams)iconImageView.getLayoutParams()).width = iconSize;
			labelTextView.setTextSize(getAppTrayLabelSize());
		}
		return convertView;
	}

	// Shrinks the icon so that icon and a two-line desktop label fit into a stage cell
	private static void configureLabelIcon(View itemView) {
		View iconImageView = itemView.findViewById(R.id.icon_image);
		TextView labelTextView = (TextView)itemView.findViewById(R.id.icon_label);
		int iconSize = getAppTrayIconSize();
		// The cast rounds one label height before doubling: 13 sp at scaled density 2 is 26 px,
		// (int)(26.5) = 26, so padding is 52. The limit is getStageCellHeight, the desktop grid
		// cell height.
		int padding = (int)(0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDesktopLabelSize(), context.getResources().getDisplayMetrics())) * 2;
		int iconCellSize = getStageCellHeight();
		if (iconSize + padding > iconCellSize) {
			iconSize = iconCellSize - padding;
		}
		((ViewGroup.MarginLayoutParams)iconImageView.getLayoutParams()).height = iconSize;
		((ViewGroup.MarginLayoutParams)iconImageView.getLayoutParams()).width = iconSize;
		labelTextView.setTextSize(getDesktopLabelSize());
	}

    /**
     * Replaces 1 with 2 unless the colour-theme preference is on and a runtime-theme activity
     * resolves; every other value passes through.
     */
    public static int resolveActionIndex(int requested) {
        return (requested == 1 && !isSonyThemeAvailable()) ? 2 : requested;
    }

	public static int getResourceIdIfEnabled(Resources res, String name, String defType, String defPackage) {
		// Returns 0, which Resources treats as no resource, when that theme check fails;
		// getIdentifier itself also returns 0 for unknown names.
		return isSonyThemeAvailable() ? res.getIdentifier(name, defType, defPackage) : 0;
	}

	/**
	 * A positive difference runs the swipe-down action; zero or negative runs the swipe-up action.
	 */
	public static void handleSwipe(float ydiff) {
		if (ydiff > 0) {
			runPrefAction("swipeDownAction");
		} else {
			runPrefAction("swipeUpAction");
		}
	}

	/**
	 * Writes a PNG into the app's private files directory, replacing any file of that name; the
	 * quality value has no effect for PNG. Returns compress's result, or false after logging when
	 * opening, writing or closing throws.
	 */
	private static boolean saveBitmapToFile(Bitmap bitmap, String fileName) {
		boolean res = true;
		try {
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			res = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("custom_image", "Unable to save " + fileName);
			res = false;
		}
		return res;
	}

	/**
	 * Returns true only when a stub view is given and the enableStage preference is on. Otherwise
	 * it marks the stage disabled and hidden, stops the nudge, hides the app tray button and
	 * recomputes the layout so the desktop grid takes the freed space.
	 */
	public static boolean inflateStageIfEnabled(View trashcanStub) {
		boolean stageEnabled = isStageEnabled();
		if (trashcanStub != null && stageEnabled) {
			HomeScreenSettings.stageEnabled = true;
			stageHidden = false;
			return true;
		}
		HomeScreenSettings.stageEnabled = false;
		stageHidden = true;
		homeActivity.cancelNudge();
		homeActivity.hideAppTrayButton(true);
		// Has to follow the stageHidden change, because initializeLayout zeroes stageHeight and
		// stageCellWidth while the stage is hidden and the cell sizes copied next depend on that.
		initializeLayout(application, context, false);
		layoutStageAndAppTray();
		homeActivity.desktopLayer.cellGrid.cellHeight = getStageCellHeight();
		homeActivity.desktopLayer.cellGrid.cellWidth = getStageCellWidth();
		homeActivity.desktopLayer.reload();
		return false;
	}

	public static boolean getAppTrayLabelsVisible(boolean isLandscape) {
		return (!isLandscape) ? context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayLabelsPort", true) : context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayLabelsLand", true);
	}

	/**
	 * Runs the menu long-press action for KEYCODE_MENU and reports the key consumed; any other
	 * key, or an already handled (challenged) event, returns challenged unchanged.
	 */
	public static boolean handleMenuKey(boolean challenged, int keyCode) {
		if (!challenged) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					runPrefAction("menuButtonLongPressAction");
					return true;
				default:
					break;
			}
		}
		return challenged;
	}

	/**
	 * Returns whether the key was consumed; a true challenged input is passed straight back
	 * without acting.
	 */
	public static boolean handleKeyUp(boolean challenged, int keyCode, KeyEvent event) {
		if (!challenged) {
			int flags = event.getFlags();
			Log.d("key_up", "keyCode:" + keyCode + " event.flags:" + flags);
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					// ignore releases that were canceled or that ended a long press
					if (((flags & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) && ((flags & KeyEvent.FLAG_CANCELED) == 0)) {
						// With the app tray hidden, the active menu dialog (locked or unlocked)
						// opens; with it shown, the options menu's more item is performed instead,
						// and false is returned when no menu or context is set.
						if (!homeActivity.appTrayLayer.isVisible()) {
							activeDialog.show();
							return true;
						} else if (optionsMenu != null && context != null) {
							optionsMenu.performIdentifierAction(R.id.more_menu_item, 0);
							return true;
						}
					}
					return false;
				case KeyEvent.KEYCODE_SEARCH:
					// Any uncanceled search release is consumed, even when homeActivity is null; a
					// canceled one falls through to return challenged.
					if ((flags & KeyEvent.FLAG_CANCELED) == 0) {
						if (homeActivity != null) {
							homeActivity.startSearch("", false, null, true);
						}
						return true;
					}
					break;
				default:
					break;
			}
		}
		return challenged;
	}

	private static boolean isVibrationsEnabled() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("vibrations", false);
	}

	/**
	 * Fixed 50 ms pulse, only when the vibrations preference is on; it is off by default.
	 */
	public static void vibrateForEvent(HomeActivity home) {
		if (isVibrationsEnabled()) {
			((Vibrator)home.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
		}
	}

	public static void vibrateIfEnabled(Vibrator vibrator, long duration) {
		if (isVibrationsEnabled()) {
			vibrator.vibrate(duration);
		}
	}

	private static int getAppTrayIconSize() {
		return context.getResources().getDimensionPixelSize(R.dimen.apptray_icon_size);
	}

	private static float getAppTrayLabelSp() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getAppTrayLabelSize(), context.getResources().getDisplayMetrics());
	}

	private static float getAppTrayLabelSize() {
		// Converts the stored tenths to sp: 130 becomes 13.0.
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("apptrayLabelsTextSize", 130) / 10.0f;
	}

	public static int getAppTrayLabelsTextSize() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("apptrayLabelsTextSize", 130);
	}

	private static boolean hasBindWidgetPermission() {
		// Checks whether the launcher's own package holds BIND_APPWIDGET, which decides between
		// direct binding and the fallback paths.
		return (context.getPackageManager().checkPermission(android.Manifest.permission.BIND_APPWIDGET, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * With the resize preference off, the info is returned untouched. Otherwise the given info's
	 * minimum sizes are zeroed in place, and a new info is returned that copies its display
	 * fields, keeps zero minimums and allows resizing both ways. The label and component names are
	 * copied into new objects.
	 */
	public static AppWidgetProviderInfo adjustWidgetProviderInfo(AppWidgetProviderInfo info) {
		if (!isResizeAllWidgets()) {
			return info;
		}
		info.minResizeHeight = 0;
		info.minResizeWidth = 0;
		info.minHeight = 0;
		info.minWidth = 0;
		AppWidgetProviderInfo newInfo = new AppWidgetProviderInfo();
		newInfo.autoAdvanceViewId = info.autoAdvanceViewId;
		newInfo.icon = info.icon;
		newInfo.initialLayout = info.initialLayout;
		newInfo.minHeight = 0;
		newInfo.minResizeHeight = 0;
		newInfo.minResizeWidth = 0;
		newInfo.minWidth = 0;
		newInfo.previewImage = info.previewImage;
		newInfo.resizeMode = AppWidgetProviderInfo.RESIZE_HORIZONTAL | AppWidgetProviderInfo.RESIZE_VERTICAL;
		newInfo.updatePeriodMillis = info.updatePeriodMillis;
		if (info.label != null) {
			newInfo.label = new String(info.label);
		}
		if (info.configure != null) {
			newInfo.configure = new ComponentName(info.configure.getPackageName(), info.configure.getClassName());
		}
		if (info.provider != null) {
			newInfo.provider = new ComponentName(info.provider.getPackageName(), info.provider.getClassName());
		}
		return newInfo;
	}

	/**
	 * Rotates by 270 degrees about the centre, swapping width and height; the source is recycled
	 * whenever createBitmap returns a different bitmap. A null input is returned as null.
	 */
	private static Bitmap rotateBitmap270(Bitmap bitmap) {
		Bitmap rotatedBitmap = bitmap;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(270.0f, (float) bitmap.getWidth() / 2.0f, (float) bitmap.getHeight() / 2.0f);
			try {
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
				}
			} catch (OutOfMemoryError e) {
				throw e;
			}
		}
		return rotatedBitmap;
	}

	public static Drawable getResolveIconDrawable(ResolveInfo info) {
		return IconResolver.loadIcon(info);
	}

	public static MenuItem setItemEnabledUnlessLocked(MenuItem menuItem, boolean enabled) {
		// While the desktop is locked the item is disabled whatever enabled says; the same item is
		// returned for chaining.
		menuItem.setEnabled(isDesktopLocked ? false : enabled );
		return menuItem;
	}

	/**
	 * Builds a category for an installed, enabled package that lists activities: title and preview
	 * come from the application label and icon, the key is the lower-cased label, and only
	 * activities whose meta-data carries the widget framework-version key become components.
	 * Returns null for an unknown, disabled or activity-less package.
	 */
	private static CategoryInfo buildCategoryInfo(PackageManager pm, String packageName) {
		CategoryInfo catInfo = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled && packageInfo.activities != null) {
				ActivityInfo[] activities = packageInfo.activities;
				int activityCount = activities.length;
				String label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
				catInfo = new CategoryInfo(label.toLowerCase());
				catInfo.setTitle(label);
				catInfo.setPreviewPackage(packageInfo.packageName);
				catInfo.setPreviewResId(packageInfo.applicationInfo.icon);
				for (int i = 0; i < activityCount; i++) {
					if (activities[i].metaData == null || !activities[i].metaData.containsKey("com.sonyericsson.advwidget.frameworkversion")) continue;
					catInfo.addComponent(new ComponentName(packageInfo.packageName, activities[i].name));
				}
				return catInfo;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return catInfo;
	}

	/**
	 * Same scan as buildCategoryInfo, but each matching ActivityInfo is also appended to
	 * addWidgetList; the list is left unchanged when null is returned.
	 */
	public static CategoryInfo buildCategoryInfoAndList(PackageManager pm, String packageName, ArrayList addWidgetList) {
		CategoryInfo catInfo = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled && packageInfo.activities != null) {
				ActivityInfo[] activities = packageInfo.activities;
				int activityCount = activities.length;
				String label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
				catInfo = new CategoryInfo(label.toLowerCase());
				catInfo.setTitle(label);
				catInfo.setPreviewPackage(packageInfo.packageName);
				catInfo.setPreviewResId(packageInfo.applicationInfo.icon);
				for (int i = 0; i < activityCount; i++) {
					if (activities[i].metaData == null || !activities[i].metaData.containsKey("com.sonyericsson.advwidget.frameworkversion")) continue;
					catInfo.addComponent(new ComponentName(packageInfo.packageName, activities[i].name));
					addWidgetList.add(activities[i]);
				}
				return catInfo;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return catInfo;
	}

    /**
     * Treats the stored paged list as stale when its page size differs from the configured grid: a
     * list saved with 20 per page passes against a 5 by 4 grid and yields null against 4 by 4. res
     * must be a non-null PagedList, or the cast or call throws.
     */
    public static Object validatePagedList(Object res) {
        int appTrayColumns = getAppTrayColumns();
        int appTrayGridSize = getAppTrayGridSize();
        if (appTrayGridSize * appTrayColumns != ((PagedList)res).getPageSize()) {
            Log.d("apptray_page_reset", "Stored page size differs from configured!");
            res = null;
        }
        return res;
    }

	public static String getActionLabel(int action, String actionStr) {
		// The label comes from the actions2 array at that index, so action must be within the
		// array. Actions 7 and 8 show the stored name instead: the preference named by actionStr
		// plus "_clsTitle" or "_shortcutName", empty when unset.
		String[] actionLabels = context.getResources().getStringArray(R.array.actions2);
		String str = actionLabels[action];
		if (action==7) {
			str = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString((new StringBuilder(String.valueOf(actionStr))).append("_clsTitle").toString(), "");
		} else if (action==8) {
			str = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString((new StringBuilder(String.valueOf(actionStr))).append("_shortcutName").toString(), "");
		}
		return str;
	}

	public static String getActionLabelByIndex(String pref, String clsName) {
		// pref must parse as an integer; a non-numeric string throws NumberFormatException.
		return getActionLabel(Integer.parseInt(pref), clsName);
	}

    /**
     * Dispatches a numbered action; 0 and unknown numbers do nothing. pkgName and clsName are used
     * only by 7, shortCut only by 8. The numbers come from stored preferences through
     * runPrefAction and from external intents through handleLauncherIntent.
     */
    private static void runLauncherAction(int action, String pkgName, String clsName, String shortCut) {

        switch (action) {
            default: break;
            case 1: {
                homeActivity.hideLayers(true);
                break;
            }
            case 2: {
                toggleStage();
                break;
            }
            case 3: {
                // Toggles whichever menu dialog is active, so the same action both opens and
                // closes it.
                if (activeDialog != null) {
                    if (activeDialog.isShowing()) {
                        activeDialog.dismiss();
                    } else {
                        activeDialog.show();
                    }
                }
                break;
            }
            case 4: { // toggle fullscreen
                // Defaults to adding fullscreen if the window flags cannot be read. Flipping the
                // flag changes the status bar height used by initializeLayout, so every cached
                // size is recomputed and pushed into the desktop grid, the app tray grid and the
                // stage pane before both are refreshed.
                boolean isImmersive = true;
                try {
                    isImmersive = (homeActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
                } catch (Exception e) {
                }
                if (isImmersive) {
                    homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    homeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                initializeLayout(application, context, false);
                layoutStageAndAppTray();
                homeActivity.desktopLayer.cellGrid.cellHeight = getStageCellHeight();
                homeActivity.desktopLayer.cellGrid.cellWidth = getStageCellWidth();
                homeActivity.desktopLayer.reload();
                homeActivity.appTrayLayer.gridLayout.cellHeight = getDesktopCellHeight();
                homeActivity.appTrayLayer.gridLayout.cellWidth = getDesktopCellWidth();
                homeActivity.appTrayLayer.refreshList();
                if (stagePane != null) {
                    stagePane.portraitInset = getAppTrayLayoutSize();
                    stagePane.landscapeInset = getStageTabWidth();
                    int height = !isLandscape ? stageHeight : stagePane.getHeight();
                    int width = !isLandscape ? stagePane.getWidth() : stageCellWidth;
                    stagePane.measure(width, height);
                    stagePane.layout(stagePane.getLeft(), stagePane.getTop(), stagePane.getLeft() + width, stagePane.getTop() + height);
                }
                if (homeActivity.stageLayer != null) {
                    if (homeActivity.stageLayer.items != null) {
                        homeActivity.stageLayer.items.cellHeight = getAppTrayLayoutSize();
                    }
                    homeActivity.stageLayer.refresh();
                }
                break;
            }
            case 5: {
                try {
                    // Calls the status bar service through reflection: expand below API 17,
                    // expandNotificationsPanel from 17 on. Any failure, such as the method being
                    // absent, is only printed.
                    Object service = context.getSystemService("statusbar");
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                    Method expand = (Build.VERSION.SDK_INT < 17)? statusBarManager.getMethod("expand") : statusBarManager.getMethod("expandNotificationsPanel");
                    expand.invoke(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 6: {
                homeActivity.startSearch("", false, null, true);
                break;
            }
            case 7: {
                // Builds an explicit intent from the stored component and refuses it when it
                // resolves to a non-exported activity; an intent that does not resolve passes the
                // check and is then caught as ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setClassName(pkgName, clsName);
                if (!isExportedActivity(intent)) {
                    Log.e("HomeActivity", (new StringBuilder(String.valueOf(pkgName))).append(" ").append(clsName).append(" is not exported").toString());
                    break;
                }
                try {
                    homeActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("HomeActivity", (new StringBuilder(String.valueOf(pkgName))).append(" ").append(clsName).append(" is missing").toString());
                }
                break;
            }
            case 8: {
                try {
                    // The stored shortcut is an intent URI. The read and write URI grant flags are
                    // removed so the launched activity receives no URI permission through this
                    // launcher; a malformed URI is only logged.
                    Intent intent = Intent.parseUri(shortCut, 0);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    if (!isExportedActivity(intent)) {
                        Log.e("HomeActivity", (new StringBuilder(String.valueOf(shortCut))).append(" is problematic!").toString());
                        break;
                    }
                    try {
                        homeActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        Log.e("HomeActivity", (new StringBuilder(String.valueOf(shortCut))).append(" is problematic!").toString());
                    }
                } catch (URISyntaxException e) {
                    Log.e("HomeActivity", (new StringBuilder(String.valueOf(shortCut))).append(" is problematic!").toString());
                }
                break;
            }
        }
    }

    private static boolean isExportedActivity(Intent intent) {
        // Counts an unresolved intent, or one without activity info, as allowed; only a resolved,
        // non-exported activity fails.
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
        return ri == null || ri.activityInfo == null || ri.activityInfo.exported;
    }

    private static void runPrefAction(String prefName) {
        // Reads the action number stored under prefName and the three companion strings stored
        // under the suffixes _pkgName, _clsName and _shortcutIntent, empty when missing. The
        // action string must parse as an integer.
        runLauncherAction(Integer.parseInt(getStringPreference(prefName)),
                context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString((new StringBuilder(String.valueOf(prefName))).append("_pkgName").toString(), ""),
                context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString((new StringBuilder(String.valueOf(prefName))).append("_clsName").toString(), ""),
                context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString((new StringBuilder(String.valueOf(prefName))).append("_shortcutIntent").toString(), ""));
    }

    public static void handleLauncherIntent(Intent intent) {
		// Only intents with the launcher-action action are handled; a missing Action extra gives
		// 0, which does nothing.
		if ("com.sonyericsson.xhome.LAUNCHER_ACTION".equals(intent.getAction())) {
            runLauncherAction(intent.getIntExtra("Action", 0),
                    intent.getStringExtra("PackageName"),
                    intent.getStringExtra("ClassName"),
                    intent.getStringExtra("ShortcutIntent"));
		}
	}

    public static void setWallpaperOffsetWithMode(WallpaperManager wallMan, IBinder token,
                                                  float xOffset) {
        // Skipped entirely for a static or locked wallpaper, but the mode is reset to 0 either
        // way, so each stored mode applies to one call only. Mode 0 moves the horizontal offset
        // directly with the vertical one fixed at 0.
        if (!isStaticWallpaper(context) && !wallpaperLocked) {
            switch (wallpaperMode) {
                case 0: {
                    wallMan.setWallpaperOffsets(token, xOffset, 0);
                    break;
                }
                case 1: {
                    new WallpaperScrollTask(false, wallMan, token).execute();
                    break;
                }
                case 2: {
                    new WallpaperScrollTask(true, wallMan, token).execute();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        wallpaperMode = 0;
    }

	/**
	 * Below API 16 binds directly; from 16 on, a refused bind asks the user through the system
	 * bind screen with request code 1338, whose result handleActivityResult places or frees.
	 */
	public static void bindWidgetId(AppWidgetManager mAppWidgetManager, int appWidgetId, ComponentName appWidgetName) {
		if (Build.VERSION.SDK_INT < 16) {
			mAppWidgetManager.bindAppWidgetId(appWidgetId, appWidgetName);
		} else if (!mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetName)) {
			Intent bindWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			bindWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			bindWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetName);
			homeActivity.startActivityForResult(bindWidget, 1338);
		}
	}

	/**
	 * Allocates a new widget id and binds it to the provider. Below API 16 a successful nonzero id
	 * is placed at once, while a failed bind hands the id to WidgetBindTask and places nothing
	 * here. From API 16 an allowed bind places the widget; otherwise the system bind screen starts
	 * with request code 1338 and placing waits for its result.
	 */
	public static void bindWidgetToPackage(String className, String packageName) {
		boolean bound = false;
		ComponentName provider = new ComponentName(packageName, className);
		if (Build.VERSION.SDK_INT < 16) {
			int appWidgetId = homeActivity.widgetRegistry.allocateAppWidgetId();
			try {
				homeActivity.appWidgetManager.bindAppWidgetId(appWidgetId, provider);
				bound = true;
			} catch (RuntimeException e) {
				new WidgetBindTask(context, homeActivity, appWidgetId, provider).execute();
			}
			if (appWidgetId != 0 && bound) {
				homeActivity.placeItem(appWidgetId);
			}
		} else {
			int appWidgetId = homeActivity.widgetRegistry.allocateAppWidgetId();
			if (homeActivity.appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
				homeActivity.placeItem(appWidgetId);
			} else {
				Intent bindWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
				bindWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				bindWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
				homeActivity.startActivityForResult(bindWidget, 1338);
			}
		}
	}

	public static boolean isDefaultIntentSet() {
		return false;
	}

    public static void onActionBarShortPress() {
        // Opens the active menu dialog on a short press only when that preference is on; otherwise
        // the press is ignored here.
        if (context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("actionBarShortPress", false)) {
            activeDialog.show();
        }
    }

	public static void showMenuDialog() {
		activeDialog.show();
	}

	/**
	 * This and the show, clear and animate helpers below touch the app tray button or overlay only
	 * while the stage is shown; with stageHidden true they do nothing.
	 */
	public static void hideAppTrayBar() {
		if (!stageHidden) {
			homeActivity.appTrayButton.setVisibility(View.INVISIBLE);
		}
	}

	public static void hideDeskBar() {
		if (!stageHidden) {
			homeActivity.overlayView.setVisibility(View.INVISIBLE);
		}
	}

	public static void updateStageState() {
		if (!stageHidden) {
			homeActivity.cancelNudge();
		}
	}

	public static void clearAppTrayAnimation() {
		if (!stageHidden) {
			homeActivity.appTrayButton.clearAnimation();
		}
	}

	public static void clearDeskAnimation() {
		if (!stageHidden) {
			homeActivity.overlayView.clearAnimation();
		}
	}

	/**
	 * Besides showing the button it re-enables it and schedules the nudge again, undoing
	 * cancelNudge from inflateStageIfEnabled or toggleStage.
	 */
	public static void showAppTrayBar() {
		if (!stageHidden) {
			homeActivity.appTrayButton.setVisibility(View.VISIBLE);
			homeActivity.appTrayButton.setEnabled(true);
			homeActivity.scheduleNudge();
		}
	}

	public static void showDeskBar() {
		if (!stageHidden) {
			homeActivity.overlayView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Action preferences are numeric strings. Unset values give "0", which does nothing in
	 * runLauncherAction; the menu long-press alone defaults to "6", the search action.
	 */
	public static String getStringPreference(String prefName) {
		String defaultString = "0";
		if (prefName.equals("menuButtonLongPressAction")) defaultString = "6";
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString(prefName, defaultString);
	}

	public static int getIntPreference(String prefName) {
		// Throws NumberFormatException when the stored string is not numeric.
		return Integer.parseInt(getStringPreference(prefName));
	}

	/**
	 * The flag is inverted: true hides and disables the item, false shows and enables it.
	 * refreshMenuState passes isDesktopLocked, so these items vanish while the desktop is locked.
	 */
	private static void setItemVisibleAndEnabled(MenuItem menuItem, boolean visible) {
		if (menuItem != null) {
			menuItem.setVisible(!visible);
			menuItem.setEnabled(visible ? false : true);
		}
	}

	/**
	 * Direct counterpart: passing isDesktopLocked shows and enables the unlock items only while
	 * locked.
	 */
	private static void setItemVisible(MenuItem menuItem, boolean visible) {
		if (menuItem != null) {
			menuItem.setVisible(visible);
			menuItem.setEnabled(visible);
		}
	}

	/**
	 * Requires bindMenuItems first. While locked, sorting and editing are disabled, the widgets,
	 * launcher settings and lock items are hidden, and the unlock items appear; setDesktopLocked
	 * calls it again after every change.
	 */
	public static void refreshMenuState() {
		sortMenuItem.setEnabled(!isDesktopLocked);
		editMenuItem.setEnabled(!isDesktopLocked);
		setItemVisibleAndEnabled(widgetsMenuItem, isDesktopLocked);
		setItemVisibleAndEnabled(widgetsMenuItem2, isDesktopLocked);
		setItemVisibleAndEnabled(launcherSettingsMenuItem, isDesktopLocked);
		setItemVisibleAndEnabled(launcherSettingsMenuItem2, isDesktopLocked);
		setItemVisible(unlockMenuItem, isDesktopLocked);
		setItemVisible(unlockMenuItem2, isDesktopLocked);
		setItemVisibleAndEnabled(lockMenuItem, isDesktopLocked);
	}

	/**
	 * Returns false for unknown ids so the caller can handle them. Unlock only opens the locked
	 * dialog, while lock takes effect at once through setDesktopLocked.
	 */
	public static boolean handleMenuItem(int itemId) {
		boolean handled = true;
		switch (itemId) {
			case R.id.more_option_widgets:
			case R.id.more_option_widgets_2:
				openWidgetPicker();
				break;
			case R.id.more_option_play: {
				// Starts the main activity of the app-market category; a failure to start is only
				// logged.
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.APP_MARKET");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					homeActivity.startActivity(intent);
				} catch (Exception e) {
					Log.d("xperia_xhome", "Play Store not found!");
				}
				break;
			}
			case R.id.more_option_mng_apps: {
				Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				try {
					homeActivity.startActivity(intent);
				} catch (Exception e) {
					Log.d("xperia_xhome", "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS not found!");
				}
				break;
			}
			case R.id.more_option_launcher_settings:
			case R.id.more_option_launcher_settings_2: {
				Intent intent = new Intent();
				// Starts the launcher's own preferences activity in a new task.
				intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.Preferences");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeActivity.startActivity(intent);
				break;
			}
			case R.id.more_option_system_settings: {
				Intent intent = new Intent("android.settings.SETTINGS");
				try {
					homeActivity.startActivity(intent);
				} catch (Exception e) {
					Log.d("xperia_xhome", "android.settings.SETTINGS not found!");
				}
				break;
			}
			case R.id.more_option_unlock_desktop:
			case R.id.more_option_unlock_desktop_2:
				lockedDialog.show();
				break;
			case R.id.more_option_lock_desktop:
				setDesktopLocked(true);
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Only the first call with a null context or application takes effect; later calls keep the
	 * stored objects. The autoRotate orientation lock applies only in the normal UI mode, other
	 * modes use the sensor. The landscape flag is stored into HomeApplication before
	 * initializeLayout reads it back as isLandscape.
	 */
	public static void initializeApplication(Context ctx) {
		if (context == null) {
			context = ctx;
		}
		if (application ==  null) {
			application = (Application) ctx.getApplicationContext();
			UiModeManager um = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
			int orientationLock = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			if (um.getCurrentModeType() == Configuration.UI_MODE_TYPE_NORMAL) {
				orientationLock = getOrientationLock(ctx);
			}
			if (ctx instanceof Activity) {
				((Activity)ctx).setRequestedOrientation(orientationLock);
			}
			boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			((HomeApplication) ctx.getApplicationContext()).setReady(isLandscape);
			initializeLayout(application, ctx, false);
		}
	}

	public static void initialize(Application app, Context ctx) {
		// Passes inflate true, so ctx must be the HomeActivity; it becomes homeActivity, which the
		// view helpers rely on.
		initializeLayout(app, ctx, true);
	}

	// Recomputes the layout sizes, e.g. after the desktop changed size
	public static void reload() {
		initializeLayout(application, context, false);
	}

	/**
	 * Recomputes every cached size from preferences, the display and the window flags, rewriting
	 * all fields the getters read. isLandscape and the lock state come first, then the desktop
	 * grid sizes, then the app tray sizes. The two dialogs are rebuilt on every call.
	 */
	private static void initializeLayout(Application app, Context ctx, boolean inflate) {
    	application = app;
    	context = ctx;
    	// Only the initialize path replaces homeActivity; reload, the toggles and
    	// applyPendingUpdates keep the existing one.
    	if (inflate) {
    		homeActivity = (HomeActivity)ctx;
    	}
    	isLandscape = ((HomeApplication)application).isReady();
    	unlockedDialog = new MenuDialog(ctx);
    	lockedDialog = new UnlockDialog(ctx);
    	// activeDialog follows the persisted lock, so the menu key opens the unlock dialog while
    	// locked.
    	isDesktopLocked = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopLocked", false);
    	if (!isDesktopLocked) {
    		activeDialog = unlockedDialog;
    	} else {
    		activeDialog = lockedDialog;
    	}

		int numCols = getDesktopCols(), numRows = getDesktopRows();
		boolean isDeskPortPaginatorHidden = !isDeskPortPaginatorVisible();
		boolean isDeskLandPaginatorHidden = !isDeskLandPaginatorVisible();
		boolean isStageReflectionsHidden = !isStageReflections();
		boolean isStageTitlesHidden = !isStageTitlesShown();
		boolean isStageCollapsed = isStageCollapsed();

		// In portrait with the stage collapsed, titles hidden and reflections off, dockOffset
		// becomes negative: the dock is pulled 20 dp down and the stage height shrinks by the same
		// amount.
		boolean isNoDesktopPaginator =  !isLandscape && isStageCollapsed && isStageTitlesHidden && isStageReflectionsHidden;

		WindowManager wm;
		int stageCellWidthDimen = ctx.getResources().getDimensionPixelSize(R.dimen.stage_cell_width);
        int stageCellHeightDimen = ctx.getResources().getDimensionPixelSize(R.dimen.stage_cell_height);
        wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		scaledDensity = displayMetrics.scaledDensity;
		int displayHeightP = displayMetrics.heightPixels, displayWidthPixels = displayMetrics.widthPixels;
        screenWidth = displayWidthPixels;
		boolean showStatusBar = true;
		try {
			// Fullscreen is read from the window flags; if homeActivity is not set yet the
			// exception is swallowed and a status bar is assumed.
			showStatusBar = (homeActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
		} catch (Exception e) {
		}
		// A fixed 25 dp status bar height is subtracted from the available height, 0 in
		// fullscreen.
		int statusBarHeight = showStatusBar ? dpToPixels(density, 25.0f) : 0;
		int tmpDeskPortPaginatorHeight = isDeskPortPaginatorHidden ? 0 : ctx.getResources().getDimensionPixelSize(R.dimen.desktop_pane_indicator_height);
		int tmpDeskLandPaginatorHeight = isDeskLandPaginatorHidden ? 0 : ctx.getResources().getDimensionPixelSize(R.dimen.desktop_pane_indicator_height);
		// Example: at density 2 the offset is (int)(-40 + 0.5) = -39 px, so stageHeight is the
		// stage_cell_height dimension minus 39.
		dockOffset = isNoDesktopPaginator ? dpToPixels(density, -20.0f) : 0;
		desktopIndicatorHeight = ctx.getResources().getDimensionPixelSize(R.dimen.desktop_pane_indicator_height);
		stageHeight = dockOffset + stageCellHeightDimen;
		// The portrait stage tab width is one fifth of the screen width, e.g. 720 / 5 = 144 px.
		stageTabWidth = displayWidthPixels / 5;

		// Example for portrait desktop cells: a 1280 by 720 display, stageHeight 200, hidden
		// paginator, status bar 50 (25 dp at density 2) and a 4 by 4 grid give (1280 - 200 - 0 -
		// 50) / 4 = 257 px high and 720 / 4 = 180 px wide. A hidden stage sets stageHeight to 0
		// first, so cells grow; a stored count of 0 makes these divisions throw
		// ArithmeticException.
		if (stageHidden) stageHeight = 0;
		stageCellHeightPort = (displayHeightP - stageHeight - tmpDeskPortPaginatorHeight - statusBarHeight) / numRows;
		stageCellWidthPort = displayWidthPixels / numCols;

		// appTrayHeight is one fifth of the height below the status bar: (1280 - 50) / 5 = 246.
		appTrayHeight = (displayHeightP - statusBarHeight) / 5;
		stageCellWidth = stageCellWidthDimen;
		if (stageHidden) stageCellWidth = 0;

		// Landscape desktop cells lose the land paginator and status bar from the height and the
		// stage column width from the width, which is 0 when the stage is hidden.
		int desktopHeight = displayHeightP - tmpDeskLandPaginatorHeight - statusBarHeight;
		stageCellHeightLand = desktopHeight / numRows;
		stageCellWidthLand = (displayWidthPixels - stageCellWidth) / numCols; 

		// These use the orientation-swapped getters, so the rows and columns here already follow
		// the current orientation.
		int numAppTrayColumns = getAppTrayColumns();
		int numAppTrayRows = getAppTrayGridSize();
		boolean isAppTrayPortPaginatorHidden = !isAppTrayPortPaginatorVisible();
		boolean isAppTrayLandPaginatorHidden = !isAppTrayLandPaginatorVisible();
		TypedValue tv = new TypedValue();
		// The theme's action bar size is subtracted from the app tray height; the attribute must
		// resolve to a dimension resource or getDimensionPixelSize throws.
		ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int abs = ctx.getResources().getDimensionPixelSize(tv.resourceId);
		int atPortPaginatorHeight = isAppTrayPortPaginatorHidden ? 0 : ctx.getResources().getDimensionPixelSize(R.dimen.apptray_pane_indicator_height);
		int atLandPaginatorHeight = isAppTrayLandPaginatorHidden ? 0 : ctx.getResources().getDimensionPixelSize(R.dimen.apptray_pane_indicator_height);
		// appTrayRowHeight reuses the paginator height and becomes the margin
		// layoutAppTrayPaginator reserves on the side of a visible app tray paginator.
		appTrayRowHeight = ctx.getResources().getDimensionPixelSize(R.dimen.apptray_pane_indicator_height);
		appTrayLabelHeight = appTrayRowHeight + dpToPixels(density, 5.0f);
		verticalPadding = dpToPixels(density, 5.0f);
		smallVerticalPadding = dpToPixels(density, 3.0f);
		horizontalPadding = dpToPixels(density, 8.0f);
		appTrayEdgePadding = dpToPixels(density, 5.0f);

        // The backplate spans the screen minus the 5 dp edge padding on each side;
        // layoutAppTrayPaginator hands it to the pane.
        backplateWidth = displayWidthPixels - (appTrayEdgePadding * 2);
        // The land and port app tray sizes are both computed from the current display's
        // dimensions; only the paginator choice differs between them.
        int adjustedHeight = displayHeightP - abs - atLandPaginatorHeight - statusBarHeight - verticalPadding - (isAppTrayLandPaginatorHidden ? verticalPadding : 0) - (smallVerticalPadding * 2);
		int adjustedWidth = displayWidthPixels - (horizontalPadding * 2);
		desktopCellHeightLand = adjustedHeight / numAppTrayRows;
		// The width always loses two 8 dp horizontal paddings: at density 2, (int)(16.5) = 16
		// each, so 720 - 32 = 688 and 4 columns give 172 px.
		desktopCellWidthLand = adjustedWidth / numAppTrayColumns;

		// Example at density 2 with a 96 px action bar, hidden paginator, 1280 px display and 5
		// rows: vertical padding (int)(10.5) = 10 counted twice, small padding (int)(6.5) = 6
		// counted twice, so 1280 - 96 - 0 - 50 - 10 - 10 - 12 = 1102 and 1102 / 5 = 220 px per
		// cell.
		adjustedHeight = displayHeightP - abs - atPortPaginatorHeight - statusBarHeight - verticalPadding - (isAppTrayPortPaginatorHidden ? verticalPadding : 0) - (smallVerticalPadding * 2);
		adjustedWidth = displayWidthPixels - (horizontalPadding * 2);
		desktopCellHeightPort = adjustedHeight / numAppTrayRows;
		desktopCellWidthPort = adjustedWidth / numAppTrayColumns;
	}

	public static boolean isRuntimeThemeAvailable() {
		// True when any activity answers the runtime-theme action; with none the query yields an
		// empty list.
		List runtimeResolveInfo = context.getPackageManager().queryIntentActivities(new Intent("com.sonyericsson.theme.intent.action.SET_RUNTIME_THEME"), 0);
		return runtimeResolveInfo.size() > 0;
	}

	private static boolean isSonyThemeAvailable() {
		// Requires both the colour-theme preference and a resolvable runtime-theme activity.
		boolean res = isSonyColorThemeEnabled();
		res &= isRuntimeThemeAvailable();
		return res;
	}

    public static boolean isAppBarVisible() {
        return false;
    }

	public static void addThemeItem(List widgetList, Object widgetInfo) {
        // Adds widgetInfo only when that theme check passes; the list is otherwise left unchanged.
        if (isSonyThemeAvailable()) {
            widgetList.add(widgetInfo);
        }
	}

	private static boolean hasSwipeActions() {
		// Both preferences must be numeric strings; any nonzero action enables vertical dragging
		// on the pane in setAppTrayPane and applyPendingUpdates.
		int swipeUp = Integer.parseInt(getStringPreference("swipeUpAction"));
		int swipeDown = Integer.parseInt(getStringPreference("swipeDownAction"));
		return ((swipeUp != 0 || swipeDown != 0));
	}

	public static void refreshIconPack(PackageManager pm) {
		IconResolver.setIconPack(pm, getIconPack());
	}

	public static boolean isAppTrayPaginatorOverlap() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("appTrayPaginatorOverlap", false);
	}

	private static boolean isAppTrayLandPaginatorVisible() {
		// Decides whether initializeLayout and the layout methods reserve room for the paginator:
		// "1" always, "2" only when it does not overlap the pane, "0" never. The three methods
		// below apply the same rule.
		boolean paginatorVisible = getAppTrayPaginatorLand().equals("1");
		paginatorVisible |= getAppTrayPaginatorLand().equals("2") && !isAppTrayPaginatorOverlap();
		return paginatorVisible;
	}

	private static boolean isAppTrayPortPaginatorVisible() {
		boolean paginatorVisible = getAppTrayPaginatorPort().equals("1");
		paginatorVisible |= getAppTrayPaginatorPort().equals("2") && !isAppTrayPaginatorOverlap();
		return paginatorVisible;
	}

	private static boolean isDeskLandPaginatorVisible() {
		boolean paginatorVisible = getDeskPaginatorLand().equals("1");
		paginatorVisible |= getDeskPaginatorLand().equals("2") && !isDeskPaginatorOverlap();
		return paginatorVisible;
	}

	private static boolean isDeskPortPaginatorVisible() {
		boolean paginatorVisible = getDeskPaginatorPort().equals("1");
		paginatorVisible |= getDeskPaginatorPort().equals("2") && !isDeskPaginatorOverlap();
		return paginatorVisible;
	}

	public static void applyBackgroundAlpha(Drawable backgroundDrawable) {
		if (backgroundDrawable != null) {
			// Opacity 100 becomes 255 and 50 becomes (int)127.5 = 127; values above 100 are capped
			// at 255 and the black background forces 0. The action bar is updated even when the
			// drawable is null.
			int alpha = (int) (2.55f * (float)getAppTrayBgOpacity());
			alpha = isBlackBg() ? 0 : alpha;
			backgroundDrawable.setAlpha(alpha <= 255 ? alpha : 255);
		}
        updateActionBarBackground();
	}

	private static void updateActionBarBackground() {
        // Does nothing until setDesktopPane has found the black background view, and getActionBar
        // must return a bar from then on. The visible bar is hidden and shown again right after
        // its background changes; a hidden bar stays hidden.
        boolean isBlackBg = isBlackBg();
        if (blackBgView != null) {
            ActionBar actionBar = homeActivity.getActionBar();
            if (isBlackBg) {
                blackBgView.setVisibility(View.VISIBLE);
                actionBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_black));
                if (actionBar.isShowing()) {
                    actionBar.hide();
                    actionBar.show();
                }
            } else {
                blackBgView.setVisibility(View.INVISIBLE);
                actionBar.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.home_fake_actionbar_bg));
                if (actionBar.isShowing()) {
                    actionBar.hide();
                    actionBar.show();
                }
            }
        }
	}

	public static boolean isBlackBg() {
        return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayBlackBg", false);
	}

	public static int getAppTrayColumns() {
		// Mirror of getAppTrayGridSize: the column count in portrait, the stored row count in
		// landscape.
		if (!((HomeApplication)application).isReady()) {
			return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numAppTrayCols_int", context.getResources().getInteger(R.integer.apptray_grid_cols));
		} else {
			return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numAppTrayRows_int", context.getResources().getInteger(R.integer.apptray_grid_rows));
		}
	}

    public static void startAddShortcut() {
        // Normally opens the shortcut picker activity with a FolderInfo picker and request code
        // 1340, whose result continues in handleActivityResult; in the conventional bind mode
        // dialog 32 of the home activity is shown instead.
        if (!usesConventionalWidgetBind()) {
            FolderInfo picker = new FolderInfo(1, 0, "");
            Intent intent = new Intent();
            intent.setClassName("com.sonyericsson.xhome", "com.velnenor.home.homeadd.ShortcutActivity");
            intent.putExtra("folder", picker);
            intent.putExtra("back_button", true);
            homeActivity.startActivityForResult(intent, 1340);
        } else {
            homeActivity.showDialog(32);
        }
    }

    public static void launchShortcutHelper() {
        // Starts the shortcut helper for the launcher-actions target with request code 0; a
        // RESULT_OK there runs closeStageIfOpen through handleActivityResult.
        Intent intent = new Intent();
        intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
        intent.putExtra("PACKAGE_NAME", "com.sonyericsson.xhome");
        intent.putExtra("CLASS_NAME", "com.quadania.xperia.home.preferences.LauncherActions");
        intent.putExtra("PICKED_TYPE", 4);
        try {
            homeActivity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
        }
    }

    public static void onStageIdle() {
    }

    public static void setOptionsMenu(Menu menu) {
		optionsMenu = menu;
	}

	public static void updateLabelTextSize(TextView label) {
        // Text size is in tenths of an sp, 130 giving 13.0; the label is visible only in portrait
        // with stage titles on.
        label.setTextSize(context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("stageLabelsTextSize", 130) / 10.0f);
        if (isStageTitlesShown()) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
	}

	// Label visibility depends on the orientation, which may have changed since the last bind
	public static void refreshLabelSettings() {
		isLandscape = ((HomeApplication)application).isReady();
	}

	private static boolean isStageTitlesShown() {
        // Landscape never shows stage titles, whatever the preference.
        return !isLandscape ? isStageTitles() : false;
	}

	private static float getDesktopLabelSize() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("desktopLabelsTextSize", 130) / 10.0f;
	}

	public static void applyDockMargin(View dockView) {
		// A negative dockOffset gives a negative bottom margin that pulls the view down; the
		// view's layout params must be MarginLayoutParams.
		ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) dockView.getLayoutParams();
		lps.setMargins(0, 0, 0, dockOffset);
	}

	public static void applyBottomMarginToParent(View view) {
		// The parent must be a View with margin layout params.
		applyDockMargin((View) view.getParent());
	}

	public static void setViewStageHeight(View stageView) {
		ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) stageView.getLayoutParams();
		lps.height = stageHeight;
	}

	public static void setActionBarVisible(boolean visible) {
		if (!stageHidden) {
			homeActivity.showAppTrayButton(visible);
		}
	}

	private static void setStageAlpha(View stageView) {
        // A transparent stage gets alpha 0, so its background is invisible but still laid out.
        if (isStageTransparent()) {
            stageView.setAlpha(0);
        } else {
            stageView.setAlpha(1.0f);
        }
	}

	public static boolean isStageTransparent() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("stageTransparent", false);
	}

	public static void animateDeskBar(Animation fadeOut) {
		if (!stageHidden) {
			homeActivity.overlayView.startAnimation(fadeOut);
		}
	}

	private static void closeStageIfOpen() {
		// Only acts while the app tray layer is visible: the layer consumes the back press first,
		// then one is dispatched to the activity.
		if (homeActivity.appTrayLayer.isVisible()) {
			homeActivity.appTrayLayer.consumeBackPress();
			homeActivity.onBackPressed();
		}
	}

	public static void animateStageBar(Animation fadeOut) {
		if (!stageHidden) {
			homeActivity.appTrayButton.clearAnimation();
			homeActivity.appTrayButton.startAnimation(fadeOut);
		}
	}

	public static void setStageVisible(boolean visible) {
		if (!stageHidden) {
			homeActivity.stageLayer.showStage(visible);
		}
	}

	public static void setAppTrayPane(View entityView) {
        // Stores the pane, applies the desktop infinite-scroll preference and enables vertical
        // dragging when any swipe action is set; the view must be a PaneView.
        appTrayView = entityView;
        ((PaneView)appTrayView).setInfiniteScroll(isDesktopInfiniteScroll());
        ((PaneView) appTrayView).setVerticalDragEnabled(hasSwipeActions());
	}

	public static void showWidgetPicker(HomeActivity home) {
        if (!usesConventionalWidgetBind()) {
            home.launchWidgetPicker();
        } else {
            home.showDialog(30);
        }
    }

    public static void openWidgetPicker() {
        // Same choice as showWidgetPicker but on the stored homeActivity; the widgets menu items
        // reach it through handleMenuItem.
        if (!usesConventionalWidgetBind()) {
            homeActivity.launchWidgetPicker();
        } else {
            homeActivity.showDialog(30);
        }
	}

	public static void toggleStageIfPending() {
		// Acts only when the stage is enabled but currently hidden, so toggleStage shows it.
		if (HomeScreenSettings.stageEnabled && stageHidden) {
			toggleStage();
		}
	}

	/**
	 * Flips the stage between hidden and shown, closing the app tray first, then recomputes all
	 * sizes with the new stageHidden and pushes them into the desktop grid and stage pane. When
	 * the stage layer was never created it asks instead whether to open the preferences. Does
	 * nothing without homeActivity.
	 */
	private static void toggleStage() {
		if (homeActivity != null) {
			if (homeActivity.stageLayer != null) {
				if (homeActivity.appTrayLayer.isVisible()) {
					homeActivity.appTrayLayer.hide(false);
				}
				if (!stageHidden) {
					homeActivity.stageLayer.stageView.setVisibility(View.GONE); // hide it
					homeActivity.cancelNudge();
					homeActivity.hideAppTrayButton(true);
					stageHidden = true;
				} else {
					homeActivity.stageLayer.stageView.clearAnimation();
					homeActivity.stageLayer.stageView.setVisibility(View.VISIBLE);
					// The app tray button is not brought back while the trashcan is showing.
					if (!homeActivity.trashcanLayer.isShowing()) {
						homeActivity.showAppTrayButton(true);
						homeActivity.appTrayButton.setEnabled(true);
					}
					stageHidden = false;
				}
				// Must follow the stageHidden change: initializeLayout zeroes or restores
				// stageHeight and stageCellWidth from it.
				initializeLayout(application, context, false);
				layoutStageAndAppTray();
				homeActivity.desktopLayer.cellGrid.cellHeight = getStageCellHeight();
				homeActivity.desktopLayer.cellGrid.cellWidth = getStageCellWidth();
				homeActivity.desktopLayer.reload();
				if (stagePane != null) {
					stagePane.portraitInset = getAppTrayLayoutSize();
					stagePane.landscapeInset = getStageTabWidth();
					// Portrait resizes the pane to the stage height and keeps its width; landscape
					// keeps its height and uses the stage column width.
					int height =  !isLandscape ? stageHeight : stagePane.getHeight();
					int width = !isLandscape ? stagePane.getWidth() : stageCellWidth;
					stagePane.measure(width, height);
					stagePane.layout(stagePane.getLeft(), stagePane.getTop(), stagePane.getLeft() + width, stagePane.getTop() + height);
				}
				if (homeActivity.stageLayer != null) {
					if (homeActivity.stageLayer.items != null) {
						homeActivity.stageLayer.items.cellHeight = getAppTrayLayoutSize();
					}
					homeActivity.stageLayer.refresh();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.preferences_text_t1_stage_enable_question)
					.setTitle(R.string.preferences_text_t1_stage_enable_title)
					.setPositiveButton(android.R.string.yes, new OpenPreferencesClickListener()).setNegativeButton(android.R.string.no, null)
					.setCancelable(true);
				AlertDialog confirmDialog = builder.create();
				confirmDialog.show();
			}
		}
	}

	public static int getStageTabWidth() {
        return !isLandscape ? stageTabWidth : stageCellWidth;
	}

	public static boolean isStageEnabled() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("enableStage", true);
	}

	public static boolean isStageReflections() {
        return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("stageReflections", true);
    }

    public static int getStageLabelsTextSize() {
		return  context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("stageLabelsTextSize", 130);
	}

	public static boolean isStageSwipeEnabled() {
        return false;
	}

	public static void onHomeButton() {
		// With the default-screen preference on (the default), a press away from the default pane
		// scrolls there with animation and only a press on that pane runs the home action; with it
		// off every press runs the action.
		boolean isDefaultScreenOn = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("homeButtonDefaultScreen", true);
		if (isDefaultScreenOn) {
			if (homeActivity.desktopLayer.getCurrentPane() != homeActivity.desktopLayer.getDefaultPaneIndex()) {
				homeActivity.desktopLayer.setCurrentPane(homeActivity.desktopLayer.getDefaultPaneIndex(), true);
			} else {
				runPrefAction("homeButtonAction");
			}
		} else {
            runPrefAction("homeButtonAction");
        }
	}

	public static boolean isLegacyHomeKeyHandled() {
		return false;
	}

	public static void applyPendingUpdates() {
		// Applies queued preference changes in a fixed order: layout sizes first, then the desktop
		// grid, the app tray and the stage. Each part clears its own flag only when it ran, and
		// needsFullRefresh is cleared at the end.
		if (needsFullRefresh) {
            initializeLayout(application, context, false);
			// Needs the registered pane and indicator; without them needsAppTrayReset stays set
			// but is acted on only when needsFullRefresh is raised again.
			if (needsAppTrayReset && appTrayView != null && desktopIndicator != null) {
				desktopIndicator.show();
				layoutStageAndAppTray();
				updateDeskPaginator();
				homeActivity.desktopLayer.cellGrid.cellHeight = getStageCellHeight();
				homeActivity.desktopLayer.cellGrid.cellWidth = getStageCellWidth();
				// Rows and columns go into both the display config and the grid size so the
				// reloaded desktop uses the new counts; the pane count comes from
				// getNumHomescreens.
				int rows = getDesktopRows(), cols = getDesktopCols();
				homeActivity.desktopLayer.displayConfig.rows = rows;
				homeActivity.desktopLayer.displayConfig.columns = cols;
				homeActivity.desktopLayer.cellGrid.gridSize.rows = rows;
				homeActivity.desktopLayer.cellGrid.gridSize.columns = cols;
				int homescreens = HomeScreenSettings.getNumHomescreens(context);
				homeActivity.desktopLayer.paneCount = homescreens;
				DesktopModelManager model = homeActivity.desktopLayer.desktopModel;
				// A missing desktop model is tolerated; the pane count has already been applied to
				// the layer.
				try {
				homeActivity.desktopLayer.desktopModel.pane = homescreens;
				} catch (NullPointerException e) {}
				homeActivity.desktopLayer.reload();
				((PaneView)appTrayView).setInfiniteScroll(isDesktopInfiniteScroll());
				((PaneView)appTrayView).setVerticalDragEnabled(hasSwipeActions());
				needsAppTrayReset = false;
			}
			if (needsAppTrayRefresh && desktopPane != null && appTrayIndicator != null) {
				if (desktopPane != null && desktopPane.backplate != null) {
                    // Same derivation as applyBackgroundAlpha: the percentage times 2.55, 0 for
                    // the black background, capped at 255.
                    int alpha = (int) (2.55f * getAppTrayBgOpacity());
                    alpha = isBlackBg() ? 0 : alpha;
                    alpha = (alpha <= 255 ? alpha : 255);
                    desktopPane.backplate.setAlpha(alpha);
				}
                updateActionBarBackground();
				appTrayIndicator.show();
				layoutAppTrayPaginator();
				updateAppTrayPaginator();
				homeActivity.appTrayLayer.gridLayout.cellHeight = getDesktopCellHeight();
				homeActivity.appTrayLayer.gridLayout.cellWidth = getDesktopCellWidth();
				homeActivity.appTrayLayer.refreshList();
				desktopPane.setInfiniteScroll(isAppTrayInfiniteScroll());
				needsAppTrayRefresh = false;
			}
			if (needsStageRefresh) {
				if (stageBgView != null) {
					configureStageBackground(stageBgView);
					applyDockMargin(stageBgView);
					setStageAlpha(stageBgView);
				}
				if (stagePane != null) {
					stagePane.portraitInset = getAppTrayLayoutSize();
					stagePane.landscapeInset = getStageTabWidth();
					int height =  !isLandscape ? stageHeight : stagePane.getHeight();
					int width = !isLandscape ? stagePane.getWidth() : stageCellWidth;
					stagePane.measure(width, height);
					stagePane.layout(stagePane.getLeft(), stagePane.getTop(), stagePane.getLeft() + width, stagePane.getTop() + height);
				}
				// inflateStageIfEnabled re-reads the enableStage preference; a disabled stage is
				// hidden and the layout recomputed once more.
				if (homeActivity.trashcanLayer != null && homeActivity.trashcanLayer.stub != null) {
					inflateStageIfEnabled(homeActivity.trashcanLayer.stub);
				}
				if (homeActivity.stageLayer != null) {
					if (homeActivity.stageLayer.adapter != null) {
						// The adapter's compact flag follows the reflections preference.
						homeActivity.stageLayer.adapter.compact = isStageReflections();
					}
					if (homeActivity.stageLayer.items != null) {
						homeActivity.stageLayer.items.cellHeight = getAppTrayLayoutSize();
					}
					if (homeActivity.stageLayer.hintView != null) {
						setViewStageHeight(homeActivity.stageLayer.hintView);
					}
					if (homeActivity.appTrayButton != null) {
						applyDockMargin(homeActivity.appTrayButton);
					}
					homeActivity.stageLayer.refresh();
				}
				needsStageRefresh = false;
			}
			needsFullRefresh = false;
		}
	}

	public static boolean isStageCollapsed() {
        return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("stageCollapse", true);
    }

    public static String getHiddenActivities(Context ctx) {
        // Returns the stored string, with a single class name as the default.
        return ctx.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("hiddenActivities", "com.example.android.apis.ApiDemos");
    }

    public static boolean isAutoRotateEnabled(Context ctx) {
        return ctx.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("autoRotateScreen", true);
    }

    public static String getPaginatorVisibility(String pref) {
		// pref is parsed as an index into the string array, here and in the two methods below; it
		// must be numeric and in range.
		return context.getResources().getStringArray(R.array.paginatorVisibility)[Integer.parseInt(pref)];
	}

	public static String getPaginatorPos(String pref) {
		return context.getResources().getStringArray(R.array.paginatorPos)[Integer.parseInt(pref)];
	}

	public static String getSelectDrawable(String pref) {
		return context.getResources().getStringArray(R.array.selectDrawable)[Integer.parseInt(pref)];
	}

	public static boolean isDeskPaginatorOverlap() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("deskPaginatorOverlap", false);
	}

	public static void autoCloseAppTray(AppTrayController appTrayLayer) {
		if (context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayAutoClose", false)) {
			appTrayLayer.hide(true);
		}
	}

	public static void resetAppTrayPane(AppTrayController appTrayLayer) {
		// Moves the app tray back to position 0 only when the start-from-first-pane preference is
		// on.
		if (context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("apptrayStartFromFirstPane", false)) {
			appTrayLayer.setPosition(0);
		}
	}

	public static void autoCloseFolder(FolderController folderLayer) {
		if (context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("folderAutoClose", false)) {
			folderLayer.hideFolder(true);
		}
	}

	public static void setStageVisibleIfAllowed(StageController stageController, boolean active) {
		if (!stageHidden) {
			stageController.hideStage(active);
		}
	}

	// Runs the pane view setup only the first time it is requested
	public static void initPaneViewOnce(PaneView paneView) {
		// The flag is set before running so a nested call does not repeat the setup; run executes
		// on the calling thread.
		if (!appTrayEntered) {
			appTrayEntered = true;
			new PaneViewInitRunnable(paneView).run();
		}
	}

	public static boolean isStageTitles() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("stageTitles", true);
	}

	public static boolean isResizeAllWidgets() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("resizeAllWidgets", false);
	}

	public static boolean isStaticWallpaper(Context ctx) {
        return ctx.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("staticWallpaper", false);
    }

	public static boolean isDesktopFolderTitles() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopFolderTitles", true);
	}

	public static boolean isDesktopShortcutTitles() {
		return context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getBoolean("desktopShortcutTitles", true);
	}

	public static int getNumHomescreens(Context ctx) {
		// A null context gives 0 panes; otherwise the stored count or the number_of_desktop_panes
		// resource.
		if (ctx != null) {
			return ctx.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getInt("numberHomescreens_int", ctx.getResources().getInteger(R.integer.number_of_desktop_panes));
		}
		return 0;
	}

	public static String getIcsMethodLabel(String method) {
		// Any value other than "0" gets the conventional-method label.
		if (method.equals("0")) {
			return context.getResources().getString(R.string.preferences_text_t4_general_widgets_ics_method_root);
		}
		return context.getResources().getString(R.string.preferences_text_t4_general_widgets_ics_method_conventional);		
	}

    public static void setWallpaperMode(PaneView paneView, int mode) {
        // Records a mode only for the registered appTrayView pane; other panes, and calls before
        // registration, leave it unchanged. The next setWallpaperOffsetWithMode consumes it.
        if (appTrayView != null) {
            if (paneView == appTrayView) {
                wallpaperMode = mode;
            }
        }
    }

    public static void saveIcsWidgetMethod(String method) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).edit();
		editor.putString("ICSwidgetMethod", method);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}

	/**
	 * Updates the field, persists it, refreshes the menu items and swaps the dialog the menu key
	 * opens; bindMenuItems must have run first because refreshMenuState dereferences the menu
	 * items.
	 */
	public static void setDesktopLocked(boolean isLocked) {
		isDesktopLocked = isLocked;
		SharedPreferences.Editor editor = context.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).edit();
		editor.putBoolean("desktopLocked", isLocked);
		editor.commit();
		refreshMenuState();
		if (!isDesktopLocked) {
			activeDialog = unlockedDialog;
		} else {
			activeDialog = lockedDialog;
		}
	}

	public static void setDeskIndicator(PaneIndicator indicator) {
		desktopIndicator = indicator;
	}

	/**
	 * Only hides: with "2" for the current orientation the indicator is hidden, other values leave
	 * it as it is, and applyPendingUpdates calls show before this.
	 */
	public static void updateAppTrayPaginator() {
		boolean shouldHide = false;
		if (!isLandscape) {
			shouldHide |= getAppTrayPaginatorPort().equals("2");
		} else {
			shouldHide |= getAppTrayPaginatorLand().equals("2");
		}
		if (shouldHide) {
			appTrayIndicator.hide(true);
		}
	}

	public static void setAppTrayIndicator(PaneIndicator indicator) {
		appTrayIndicator = indicator;
	}

	public static void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void setDesktopPane(PaneView entityView) {
        // Stores the pane, applies the app tray infinite-scroll preference and finds the black
        // background view in the parent, which updateActionBarBackground needs.
        desktopPane = entityView;
		((PaneView)desktopPane).setInfiniteScroll(isAppTrayInfiniteScroll());
		blackBgView = ((View)entityView.getParent()).findViewById(R.id.black_bg);
	}
	
	/**
	 * Same hide-only rule as updateAppTrayPaginator, applied to the desktop indicator.
	 */
	public static void updateDeskPaginator() {
		boolean shouldHide = false;
		if (!isLandscape) {
			shouldHide |= getDeskPaginatorPort().equals("2");
		} else {
			shouldHide |= getDeskPaginatorLand().equals("2");
		}
		if (shouldHide) {
			desktopIndicator.hide(true);
		}
	}

	public static void setDesktopBgView(View view) {
		desktopBgView = view;
	}
	public static void setAppTrayBgView(View view) {
		appTrayBgView = view;
	}

	/**
	 * Pads the pane, sizes its backplate, then places the app tray indicator: "0" makes it
	 * transparent, and the position preference "0" aligns it to the top, any other value to the
	 * bottom. The opposite rule is cleared with 0 because an earlier call may have added it.
	 */
	public static void layoutAppTrayPaginator() {
		desktopPane.setPadding(horizontalPadding, smallVerticalPadding, horizontalPadding, smallVerticalPadding);
        desktopPane.setBackplateModifiers(appTrayEdgePadding, backplateWidth);
		boolean shouldHide = false;
		if (!isLandscape) {
			shouldHide |= getAppTrayPaginatorPort().equals("0");
		} else {
			shouldHide |= getAppTrayPaginatorLand().equals("0");
		}
		if (shouldHide) {
			appTrayIndicator.setAlpha(0);
		} else {
			appTrayIndicator.setAlpha(1.0f);
		}
		boolean isTop = getAppTrayPaginatorPos().equals("0");
		int half = isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
		int other = !isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
		((RelativeLayout.LayoutParams)appTrayIndicator.getLayoutParams()).addRule(half);
		((RelativeLayout.LayoutParams)appTrayIndicator.getLayoutParams()).addRule(other, 0);
		boolean horizontal = isLandscape;
		// The pane gets a 5 dp margin top and bottom, and the side where a visible paginator sits
		// is widened to appTrayRowHeight to make room for it.
		int topMargin = verticalPadding;
		int bottomMargin = verticalPadding;
		if (getAppTrayPaginatorPos().equals("0")) {
			if (!horizontal && isAppTrayPortPaginatorVisible()) {
				topMargin = appTrayRowHeight;
			} else if (horizontal && isAppTrayLandPaginatorVisible()) {
				topMargin = appTrayRowHeight;
			}
		} else if (!horizontal && isAppTrayPortPaginatorVisible()) {
			bottomMargin = appTrayRowHeight;
		} else if (horizontal && isAppTrayLandPaginatorVisible()) {
			bottomMargin = appTrayRowHeight;
		}
		((RelativeLayout.LayoutParams)desktopPane.getLayoutParams()).setMargins(0, topMargin, 0, bottomMargin);
	}

    public static boolean isSwapFixDisabled() {
        return false;
    }

	/**
	 * Places the desktop indicator and the views around the desktop. The indicator gets a right
	 * margin of the stage width resource and, in portrait at the bottom, a bottom inset of
	 * stageHeight so it sits above the stage.
	 */
	public static void layoutStageAndAppTray() {
		boolean shouldHide = false;
		if (!isLandscape) {
			shouldHide |= getDeskPaginatorPort().equals("0");
		} else {
			shouldHide |= getDeskPaginatorLand().equals("0");
		}
		if (shouldHide) {
			desktopIndicator.setAlpha(0);
		} else {
			desktopIndicator.setAlpha(1.0f);
		}
		boolean horizontal = isLandscape;
		boolean isTop = getDeskPaginatorPos().equals("0");
		int half = isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
		int other = isTop ? RelativeLayout.ALIGN_PARENT_BOTTOM: RelativeLayout.ALIGN_PARENT_TOP;
		int inset = !horizontal && !isTop ? stageHeight : 0;
		((RelativeLayout.LayoutParams)desktopIndicator.getLayoutParams()).addRule(half);
		((RelativeLayout.LayoutParams)desktopIndicator.getLayoutParams()).addRule(other, 0);
		((RelativeLayout.LayoutParams)desktopIndicator.getLayoutParams()).setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.stage_cell_width), inset);
		// Only a visible paginator at the top pushes appTrayView and the background views down; a
		// bottom paginator leaves them at 0.
		int paginatorHeight;
		if (getDeskPaginatorPos().equals("0")) {
			if (!horizontal && isDeskPortPaginatorVisible()) {
				paginatorHeight = desktopIndicatorHeight;
			} else if (horizontal && isDeskLandPaginatorVisible()) {
				paginatorHeight = desktopIndicatorHeight;
			} else {
				paginatorHeight = 0;
			}
		} else {
			paginatorHeight = 0;
		}
		((RelativeLayout.LayoutParams)appTrayView.getLayoutParams()).setMargins(0, paginatorHeight, 0, 0);
		inset = horizontal ? stageCellWidth : 0;
		((RelativeLayout.LayoutParams)desktopBgView.getLayoutParams()).setMargins(0, paginatorHeight, 0, 0);
		((RelativeLayout.LayoutParams)appTrayBgView.getLayoutParams()).setMargins(0, paginatorHeight, inset, 0);
		// The background views get exactly rows times the cell height, e.g. 4 rows of 257 px give
		// 1028 px.
		int cellHeight = horizontal ? stageCellHeightLand : stageCellHeightPort;
		inset = getDesktopRows() * cellHeight;
		((ViewGroup.MarginLayoutParams)desktopBgView.getLayoutParams()).height = inset;
		((ViewGroup.MarginLayoutParams)appTrayBgView.getLayoutParams()).height = inset;
	}

	public static void layoutAppTrayPane(View view) {
		// OR-ing each size with EXACTLY builds an exact MeasureSpec for the desktop cell size; the
		// view is then laid out at its current origin with that size.
		view.measure(getStageCellWidth() | View.MeasureSpec.EXACTLY, getStageCellHeight() | View.MeasureSpec.EXACTLY);
		view.layout(view.getLeft(), view.getTop(), view.getLeft() + getStageCellWidth(), view.getTop() + getStageCellHeight());
	}

	public static void layoutAppTrayView(View view, int left, int top) {
		// Same measuring, but the view is placed at the given left and top.
		view.measure(getStageCellWidth() | View.MeasureSpec.EXACTLY, getStageCellHeight() | View.MeasureSpec.EXACTLY);
		view.layout(left, top, getStageCellWidth() + left, getStageCellHeight() + top);
	}

    public static void scrollPaneIfAllowed(OffsetAnimation paneAnim, float left, float top) {
        // The pane offset animation is applied only while the stage is shown.
        if (!stageHidden) {
            paneAnim.setOffset(left, top);
        }
    }

    public static int getOrientationLock(Context ctx) {
        // UNSPECIFIED leaves orientation to the system; NOSENSOR ignores the sensor. Auto-rotate
        // is on by default.
        return (isAutoRotateEnabled(ctx) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    public static int getDesktopCellHeight() {
        // These return the app tray grid cell sizes for the current orientation.
        return !isLandscape ? desktopCellHeightPort : desktopCellHeightLand;
    }

    public static int getDesktopCellWidth() {
        return !isLandscape ? desktopCellWidthPort : desktopCellWidthLand;
    }

    public static void bindStageViews(View view) {
        // view must contain stage_bg_view, used as an ImageView, and stage_paneview; the
        // background is styled and offset as soon as it is found.
        stageBgView = view.findViewById(R.id.stage_bg_view);
        stagePane = (StagePaneView) view.findViewById(R.id.stage_paneview);
        configureStageBackground(stageBgView);
        applyDockMargin(stageBgView);
        setStageAlpha(stageBgView);
    }

    private static void configureStageBackground(View view) {
        // Refreshes isLandscape, then uses the default stage drawable unless the background
        // preference is "1", in which case the per-orientation image saved by loadCustomDockImage
        // is loaded; a missing file keeps the default. The view gets a fixed 100 dp thickness:
        // height in portrait, width in landscape.
        isLandscape = ((HomeApplication)application).isReady();
        String stageBg = getStageBg();
        Drawable stageBgDrawable = context.getResources().getDrawable(R.drawable.home_stage_bg);
        if (stageBg.equals("1")) {
            String fileName = !isLandscape ? "customDockBg_port.png" : "customDockBg_land.png";
            try {
                FileInputStream fis = context.openFileInput(fileName);
                Resources res = context.getResources();
                stageBgDrawable = new BitmapDrawable(res, fis);
            } catch (FileNotFoundException e) {
                 e.printStackTrace();
            }
        }
        ((ImageView) view).setImageDrawable(stageBgDrawable);
        ((ImageView) view).setColorFilter(getStageBgColorFilter(), PorterDuff.Mode.SRC_ATOP);
        if (!isLandscape) {
            ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).height = dpToPixels(density, 100.0f);
        } else {
            ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).width = dpToPixels(density, 100.0f);
        }
        ((ImageView) view).invalidate();
    }

    /**
     * Handles results of activities started here: 0 for the shortcut helper, 1338 for the system
     * widget bind screen, 1339 for a widget pick, 1340 and 1341 for picked shortcuts. A canceled
     * widget request frees its allocated id on a new thread.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        int appWidgetID = 0;
        boolean addWidgetReceptive = false;
        switch (requestCode) {
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    closeStageIfOpen();
                }
                break;
            }
            case 1338: {
                if (data != null) {
                    appWidgetID = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                }
                if (resultCode == Activity.RESULT_OK) {
                    closeStageIfOpen();
                    homeActivity.placeItem(appWidgetID);
                } else if (resultCode == Activity.RESULT_CANCELED && appWidgetID != 0) {
                    new AppWidgetDeleteThread("deleteAppWidgetId", appWidgetID).start();
                }
                break;
            }
            case 1339: {
                if (data != null) {
                    appWidgetID = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                }
                if (resultCode == Activity.RESULT_OK) {
                    // data is assumed non-null on RESULT_OK. A widget from an advanced-widget
                    // package creates a PackageShortcutPicker instead of being placed, and its
                    // allocated id is then released below.
                    String advWidgetName = data.getStringExtra("advWidgetName");
                    if (advWidgetName != null) {
                        String pkgName = advWidgetName;
                        if (pkgName.startsWith("com.sonyericsson.advancedwidget.")
                                || pkgName.startsWith("com.velnenor.advancedwidget.")) {
                            CategoryInfo catInfo = HomeScreenSettings.buildCategoryInfo(homeActivity.getPackageManager(), pkgName);
                            Intent pkgPickerIntent = new Intent();
                            pkgPickerIntent.setClassName("com.sonyericsson.xhome", "com.velnenor.home.homeadd.CategoryActivity");
                            pkgPickerIntent.putExtra("category", catInfo);
                            pkgPickerIntent.putExtra("back_button", false);
                            new PackageShortcutPicker(homeActivity, pkgName);
                            addWidgetReceptive = true;
                        } else {
                            closeStageIfOpen();
                            homeActivity.placeItem(appWidgetID);
                        }
                    } else {
                        closeStageIfOpen();
                        homeActivity.placeItem(appWidgetID);
                    }
                }
                if ((resultCode == Activity.RESULT_CANCELED || addWidgetReceptive) && appWidgetID != 0) {
                    new AppWidgetDeleteThread("deleteAppWidgetId", appWidgetID).start();
                }
                break;
            }
            case 1340: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
                    // Forwards the picked package, class and type (4 when absent) to the shortcut
                    // helper, whose result comes back as request code 0.
                    intent.putExtra("PACKAGE_NAME", data.getStringExtra("com.velnenor.home.homeadd.PACKAGE_NAME"));
                    intent.putExtra("CLASS_NAME", data.getStringExtra("com.velnenor.home.homeadd.CLASS_NAME"));
                    intent.putExtra("PICKED_TYPE", data.getIntExtra("com.velnenor.home.homeadd.PICKED_TYPE", 4));
                    try {
                        homeActivity.startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        Log.e("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
                    }
                }
                break;
            }
            case 1341:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
                    intent.putExtra("PACKAGE_NAME", data.getStringExtra("com.velnenor.home.homeadd.PACKAGE_NAME"));
                    intent.putExtra("CLASS_NAME", data.getStringExtra("com.velnenor.home.homeadd.CLASS_NAME"));
                    // Same forwarding as 1340, but with the type fixed to 5.
                    intent.putExtra("PICKED_TYPE", 5);
                    try {
                        homeActivity.startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        Log.e("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a "Up" back button to the specified activity if required.
     *
     * @param activity the activity to add the back button to.
     * @param sourceIntent the intent that started the source activity.
     */
    public static void configureUpButton(Activity activity, Intent sourceIntent) {
        // A missing extra counts as true, so the up button shows unless the starter passes false.
        boolean allowBackButton = sourceIntent.getBooleanExtra(
                "back_button", true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(allowBackButton);
    }

    /**
     * Takes an image picked from the media store, scales it to the portrait screen width by 100 dp
     * and saves it as customDockBg_port.png, then saves a rotated copy as customDockBg_land.png
     * for configureStageBackground. Returns false without saving when the URI, cursor or path is
     * missing, and shows an error toast when decoding fails.
     */
    public static boolean loadCustomDockImage(Intent data, Context ctx) {
        Bitmap bitmapDock = null;
        Uri selectedImageUri = data.getData();
        if (selectedImageUri == null) {
            Toast.makeText(ctx, R.string.preferences_text_select_image_error,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Resolves the URI to a file path through the DATA column; no row or an empty path ends
        // with false.
        Cursor cursor = ctx.getContentResolver().query(
                selectedImageUri,
                new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
        if (cursor == null) {
            return false;
        }
        String selectedImagePath = null;
        try {
            if (cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (selectedImagePath == null || selectedImagePath.equals("")) {
            return false;
        }
        boolean decoded = false;
        try {
            bitmapDock = BitmapFactory.decodeFile(selectedImagePath);
            if (bitmapDock == null) {
                Toast.makeText(ctx, R.string.preferences_text_select_image_error,
                        Toast.LENGTH_LONG).show();
                return false;
            }
            decoded = true;
            isLandscape = ((HomeApplication)application).isReady();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Landscape swaps the display sides, so width is always the portrait screen width:
            // 1280 by 720 landscape metrics still give 720. The height is 100 dp, matching the
            // portrait stage background height.
            int width = !isLandscape ? metrics.widthPixels : metrics.heightPixels;
            Bitmap scaledDock = Bitmap.createScaledBitmap(bitmapDock, width,
                    HomeScreenSettings.dpToPixels(metrics.density, 100.0f), false);
            saveBitmapToFile(scaledDock, "customDockBg_port.png");
            // The rotated copy is 100 dp wide and one screen width tall, matching the landscape
            // stage whose background width is set to 100 dp.
            Bitmap rotatedDock = rotateBitmap270(scaledDock);
            saveBitmapToFile(rotatedDock, "customDockBg_land.png");
            rotatedDock.recycle();
            scaledDock.recycle();
        } catch (Exception e) {
            Toast.makeText(ctx, R.string.preferences_text_select_image_error,
                    Toast.LENGTH_LONG).show();
            return decoded;
        }
        return true;
    }

}
