/*
 * Shortcut-creation screen listing launcher actions. Picking a row returns, through setResult, a
 * shortcut named from the actions2 array whose intent sends LAUNCHER_ACTION with an Action number
 * to the launcher's HomeActivity.
 */
package com.quadania.xperia.home.preferences;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sonyericsson.xhome.R;

public class LauncherActions extends ListActivity {
    /**
     * One icon per row; LauncherActionsAdapter takes the row count from this array's length.
     */
    int shortcutIcons[] = { R.drawable.home_apptray_normal, R.drawable.appicon_settings, R.drawable.appicon_settings, R.drawable.appicon_settings, R.drawable.appicon_settings, R.drawable.appicon_settings };
    private BaseAdapter actionAdapter = new LauncherActionsAdapter(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_launcher_actions);
        setListAdapter(actionAdapter);
        setTitle(R.string.launcher_actions_title);
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	  Intent shortcutIntent = new Intent("com.sonyericsson.xhome.LAUNCHER_ACTION");
	  // The Action number and the label index are both position plus one, so row 0 sends Action 1
	  // with the label at actions2[1], while its icon is shortcutIcons[0]. actions2 therefore
	  // needs one more item than there are icons.
	  shortcutIntent.putExtra("Action", position+1);

	  Intent intent = new Intent();
	  shortcutIntent.setClassName("com.sonyericsson.xhome", "com.sonyericsson.home.HomeActivity");
      intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getStringArray(R.array.actions2)[position+1]);
      intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
          
      // Set inner icon
      Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, shortcutIcons[position]);
      intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

      setResult(RESULT_OK, intent);
      finish();
    }
}
