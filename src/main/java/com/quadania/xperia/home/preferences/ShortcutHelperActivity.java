/*
 * Runs in two modes chosen by the RESTART extra. Normally it copies the package name, class name,
 * picked type (4 when absent) and action of its starting intent into a result under the
 * homeadd-prefixed keys and finishes at once. With RESTART set it shows the update_checker layout
 * instead. On resume it then waits 800 ms, sends a command through AppHelper and releases it.
 */
package com.quadania.xperia.home.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import com.quadania.app.AppHelper;
import com.sonyericsson.xhome.R;

public class ShortcutHelperActivity extends Activity {
	private boolean restarting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		String className = intent.getStringExtra("CLASS_NAME");
		int pickedType = intent.getIntExtra("PICKED_TYPE", 4);
		String action = intent.getAction();
		restarting = intent.getBooleanExtra("RESTART", false);

		if (!restarting) {
			Intent i = new Intent();
			i.putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", packageName);
			i.putExtra("com.velnenor.home.homeadd.CLASS_NAME", className);
			i.putExtra("com.velnenor.home.homeadd.PICKED_TYPE", pickedType);
			// The action is copied only when present, so otherwise the result intent carries none.
			if (action != null) {
				i.setAction(action);
			}
			setResult(RESULT_OK, i);
			finish();
		} else {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.update_checker, null);
            setContentView(v);
        }
	}

	@Override
	protected void onResume() {
		if (restarting) {
			SystemClock.sleep(800L);
			AppHelper.sendCommand(this, "__");
			AppHelper.release(this);
		}
		super.onResume();
	}

}
