/*
 * Screen for choosing which launcher apps are in the stored "hiddenActivities" list. onCreate
 * reads that '|'-separated class-name list into both hiddenList and savedHiddenList, shows a
 * progress bar and starts LoadAppsTask. That task fills appEntries and entryAdapter in the
 * background and then shows the list and the save button. SaveClickListener edits hiddenList from
 * the checked entries and writes it only if it differs from savedHiddenList, while the visible
 * flag decides whether onPause releases AppHelper.
 */
package com.quadania.xperia.home.preferences;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quadania.app.AppHelper;
import com.quadania.preferences.AppEntry;
import com.quadania.preferences.AppEntryAdapter;
import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

import java.util.List;

public class HiddenApps extends ListActivity {
	/**
	 * Index-aligned with resolvedActivities; SaveClickListener walks both with the same index.
	 */
	AppEntry[] appEntries;
	AppEntryAdapter entryAdapter;

	String hiddenList;
	String savedHiddenList;

	ProgressBar progressBar;
	
	List resolvedActivities;
	
	Button saveButton;
	
	/**
	 * Cleared by onBackPressed so that leaving via back or up skips the AppHelper.release in
	 * onPause; onCreate and onResume set it again.
	 */
	boolean visible;

	@Override
	public void onBackPressed() {
		visible = false;
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		HomeScreenSettings.initializeApplication(this);
		super.onCreate(savedInstanceState);
        AppHelper.prepare(this);
		this.visible = true;
        setContentView(R.layout.hidden_apps);
        
        this.progressBar = (ProgressBar) findViewById(R.id.progress_hidden_apps);
        this.progressBar.setVisibility(View.VISIBLE);

        getActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences settings = getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE);
		// With no stored value, the list starts as the single name
		// com.example.android.apis.ApiDemos.
		this.hiddenList = savedHiddenList = settings.getString("hiddenActivities", "com.example.android.apis.ApiDemos");

        this.saveButton = (Button) findViewById(R.id.hidden_apps_save);
        // Kept hidden until LoadAppsTask has filled appEntries, which the save listener reads.
        this.saveButton.setVisibility(View.INVISIBLE);
				
        new LoadAppsTask(this, this).execute(new Void[0]);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		    onBackPressed();
		    break;
		
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (visible)
			AppHelper.release(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.visible = true;
		super.onResume();
	}
}
