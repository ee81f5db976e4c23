/*
 * Builds a titleless dialog with a four-column grid of home-screen actions, whose cells come from
 * HomeAddAdapter reading the itemLabels and itemIcons arrays held here. The grid is hidden while
 * the dialog is built and is only shown in onStart, after its column width is taken again from
 * HomeScreenSettings, so each showing uses the current stage tab width. A tap dismisses the dialog
 * first and then runs the action picked by position, mostly through static HomeScreenSettings
 * calls. Touching outside, cancelling or pressing the menu key closes it.
 */
package com.quadania.preferences.homeadd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

public final class MenuDialog extends Dialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener, AdapterView.OnItemClickListener {
	
	/**
	 * Screen density, used to turn the 20 dp row spacing into pixels.
	 */
	private float density;
	private BaseAdapter adapter;
	private GridView gridView;
	/**
	 * Package-visible so HomeAddAdapter can inflate cells and query the package manager with it.
	 */
	Context context;

	/**
	 * Positions are shared by itemLabels, itemIcons and the onItemClick switch; reordering one
	 * without the others gives cells that run another cell's action.
	 */
	int[] itemLabels = {R.string.homeadd_add_widget_application_name_txt, R.string.homeadd_shortcut_title, R.string.launcher_actions_title, R.string.home_action_bar_wallpaper_txt, R.string.home_action_bar_preferences_txt, R.string.apptray_more_menu_item_txt_system_settings, R.string.apptray_more_menu_item_txt_mng_apps, R.string.apptray_more_menu_item_txt_lock_desktop};
	int[] itemIcons = { R.drawable.appicon, R.drawable.home_add_shortcut, R.drawable.home_apptray_normal, R.drawable.home_add_wallpaper, R.drawable.appicon_settings, R.drawable.com_android_settings_settings, R.drawable.appfolder, R.drawable.appicon_lock_desktop};

	public MenuDialog(Context context) {
		super(context);
		this.context = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.density = this.context.getResources().getDisplayMetrics().density;
		// Has to run before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.dialog_home_add, null));

		this.gridView = ((GridView) findViewById(R.id.home_add_dialog_grid_view));
		this.gridView.setVisibility(View.INVISIBLE);
		this.gridView.setGravity(Gravity.CENTER);
		this.gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.gridView.setNumColumns(4);
        this.gridView.setColumnWidth(HomeScreenSettings.getStageTabWidth());
		// For example a density of 2.0 gives 40 pixels between rows.
		this.gridView.setVerticalSpacing((int) (20.0f * this.density));
		this.gridView.setHorizontalSpacing(0);
		this.gridView.setOnItemClickListener(this);
		this.adapter = new HomeAddAdapter(this);
		this.gridView.setAdapter(this.adapter);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Dismissed before the action runs, so the dialog is already gone when the chosen screen
		// or picker opens.
		dismiss();
		switch (position) {
		case 0:
			HomeScreenSettings.openWidgetPicker();
			break;
		case 1:
			HomeScreenSettings.startAddShortcut();
			break;
		case 2:
			HomeScreenSettings.launchShortcutHelper();
			break;
		case 3:
		    // Wraps the set-wallpaper intent in a chooser so the user picks which app sets the
		    // wallpaper; CLEAR_TASK takes effect only together with NEW_TASK.
		    Intent i = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), context.getText(R.string.home_dialog_title_pick_wallpaper_txt));
		    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i);
			break;
		case 4:
			HomeScreenSettings.handleMenuItem(R.id.more_option_launcher_settings);
			break;
		case 5:
			HomeScreenSettings.handleMenuItem(R.id.more_option_system_settings);
			break;
		case 6:
			HomeScreenSettings.handleMenuItem(R.id.more_option_mng_apps);
			break;
		case 7:
			// Only locks; unlocking goes through UnlockDialog.
			if (!HomeScreenSettings.isDesktopLocked)
				HomeScreenSettings.setDesktopLocked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			dismiss();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	protected void onStart() {
		// Hidden, re-measured with the current stage tab width and redrawn before being shown, so
		// the grid never appears with an old column width.
		this.gridView.setVisibility(View.INVISIBLE);
        this.gridView.setColumnWidth(HomeScreenSettings.getStageTabWidth());
		this.gridView.invalidateViews();
		this.gridView.invalidate();
		this.gridView.setVisibility(View.VISIBLE);
	}
}
