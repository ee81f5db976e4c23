/*
 * Runs the launcher's settings screen as a paged activity: a ViewPager of preference pages, with
 * an action bar drop-down list that shows the same index. Each page's PreferenceScreen is wired up
 * in populateScreen, chosen by its XML resource id. For each tracked setting, populateScreen
 * records the value it had when the page was filled, and onPreferenceChange compares every new
 * value against that record. Keys that need a launcher restart go into restartNeeded; keys that
 * only need a redraw go into the desktop, app tray or stage change maps. updateRestartFlag mirrors
 * restartNeeded into the "restarter" preferences file, and onPause turns the non-empty change maps
 * into HomeScreenSettings refresh flags. readyToSave is cleared while a child activity such as the
 * hidden apps list or an image picker is open, and set again in onActivityResult, so the pause
 * caused by launching that activity skips the state flush.
 */
package com.quadania.xperia.home.preferences;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.quadania.app.AppHelper;
import com.quadania.preferences.HomeScreenSettings;
import com.quadania.preferences.PageSwitcher;
import com.quadania.preferences.SettingsBackup;
import com.quadania.preferences.ShortcutPickerDialog;
import com.quadania.preferences.ShortcutPreferenceHandler;
import com.quadania.preferences.updater.UpdateChecker;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.xhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One activity plays every listener role: populateScreen is the PageSwitcher entry point, every
 * wired preference reports clicks and changes back here, and page changes move the action bar list
 * to the same position.
 */
public class Preferences extends FragmentActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ViewPager.OnPageChangeListener, PageSwitcher {		
	
	/**
	 * Set in onCreate, but populateIconPacks, getBuildDate and the about page fetch it again when
	 * it is still null, so they also work if they run first.
	 */
	PackageManager packageManager;
	
	/**
	 * The last* maps hold the values, captured when a page is filled, of settings whose change
	 * needs a launcher restart. recordRestartChange looks a key up in the int map, then the string
	 * map, then the bool map.
	 */
	HashMap lastStringValues;
	HashMap lastIntValues;
	HashMap lastBoolValues;
	/**
	 * Baselines for settings that only need a redraw. recordChange reads them in the same int,
	 * string, bool order, and a key missing from all three is never tracked.
	 */
	HashMap stringValues;
	HashMap intValues;
	HashMap boolValues;
	/**
	 * Summary text as loaded from the XML, before a value is appended. Every update rebuilds "base
	 * value" from it, so values never pile up on the summary.
	 */
	HashMap summaryBases;
	/**
	 * Used as a set, with every value true: a key is present only while its current value differs
	 * from its last* value. A non-empty map writes restart_app true. The presence of
	 * numAppTrayRows_int also makes onPause delete the stored app tray.
	 */
	HashMap restartNeeded;
	/**
	 * Per-area sets of redraw keys whose value differs from the baseline. onPause reads only
	 * whether each one is empty.
	 */
	HashMap desktopChanged;
	HashMap apptrayChanged;
	HashMap stageChanged;
	/**
	 * Area membership for redraw keys, filled next to the baselines. recordChange checks desktop,
	 * then app tray, then stage.
	 */
	HashMap desktopKeys;
	HashMap apptrayKeys;
	HashMap stageKeys;
	
	/**
	 * Kept as fields because updateHomescreenChoices, the black-background toggle and the dock
	 * image result change them after the page has been filled.
	 */
	ListPreference defaultHomescreenPref;
	Preference opacityPref;
	ListPreference stageBgPref;

    PreferencesPagerAdapter pagerAdapter;

	/**
	 * Pickers opened when a gesture action is set to "7" (application shortcut) or "8" (image
	 * shortcut). They are created lazily by initHelpers.
	 */
	ShortcutPickerDialog actionChooser;
	ShortcutPreferenceHandler imagePicker;

	private SpinnerAdapter navigationAdapter;	
	private ActionBar.OnNavigationListener navigationListener;
	
	/**
	 * False while a child activity started from here is open. onPause then skips deleting the app
	 * tray and flushing state until onActivityResult sets it back.
	 */
	public boolean readyToSave;
	ViewPager viewPager;
		
	@Override
	public void onCreate(Bundle b) {
		
		// Settings are initialized before the base class and the theme run, so code reached from
		// those calls can already read them.
		HomeScreenSettings.initializeApplication(this);
		super.onCreate(b);
		AppHelper.applyTheme(this);
				
		readyToSave = true;
		
		// The titles and the icons below are parallel arrays, and onPageSelected treats a pager
		// position as a list index. Entry n of each array therefore has to describe pager page n.
		int[] pageresIds = { R.string.preferences_tabtitle_t1,
					R.string.preferences_tabtitle_t1_2,
					R.string.preferences_tabtitle_t2,
					R.string.preferences_text_t4_category_2,					
					R.string.preferences_tabtitle_t4,
					R.string.preferences_text_t1_category_4,
					R.string.preferences_text_t5_category_1,
					R.string.home_application_name_txt
			}; 								
		
		int[] iconsId = { R.drawable.spinner_t1_home,
					R.drawable.spinner_t1_dock,
					R.drawable.spinner_t2_apptray,
					R.drawable.spinner_t4_gestures,
					R.drawable.spinner_t4_general,
					R.drawable.spinner_t4_appearance,
					R.drawable.spinner_t5_backup,
					R.drawable.spinner_t5_xperia		
			};
		
		// Set up action bar
		navigationAdapter = new PreferencesSpinnerAdapter(this, pageresIds, iconsId);
		navigationListener = new NavigationListener(this);			
		ActionBar actionBar = this.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(navigationAdapter, navigationListener);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		this.setContentView(R.layout.preferences_activity);	
		
		pagerAdapter = new PreferencesPagerAdapter(this, getSupportFragmentManager());
		
		viewPager = (ViewPager) findViewById(R.id.preferences_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);		
				
		// The maps and helpers are also created in populateScreen. Both methods only create what
		// is still null, so a second call keeps any values that were already recorded.
		initMaps();
		initHelpers();
		
		packageManager = this.getPackageManager();		

		// Finally, switch to correct page
		Intent i = this.getIntent();
		// SECTION is a page index; the default of -1 leaves the pager on its first page. ANIM
		// defaults to a smooth scroll. For example, SECTION=6 with ANIM=false jumps straight to
		// the backup page.
		if (i != null) {
			int sectionNumber = i.getIntExtra("SECTION", -1);
			boolean smoothScroll = i.getBooleanExtra("ANIM", true);		
			if (sectionNumber >= 0) {
				viewPager.setCurrentItem(sectionNumber, smoothScroll);
			}
		}
		
	}
			
	/**
	 * Returns true with no items added, so only the action bar's up button is handled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
				
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up button finishes the activity. Every item, up button included, is still passed on
	    // to the base class.
	    switch (item.getItemId()) {
	        case android.R.id.home:	            
	            // This comes from the action bar
	        	finish();
	            break;	        
	        default:
	            break;	        
	    }    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fills the icon pack list with two fixed choices followed by every package that answers any
	 * of the six pack intents. If two packs are installed and one of them answers two of the
	 * intents, the list gets four entries: none, built-in, and one per pack.
	 */
	private void populateIconPacks(ListPreference preference) {
				
		ArrayList entries = new ArrayList();
		ArrayList entryvalues = new ArrayList();		
		if (packageManager == null)
			packageManager = this.getPackageManager();	
			
		Intent themeIntent = new Intent("android.intent.action.MAIN");
		themeIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
		List<ResolveInfo> list = packageManager.queryIntentActivities(themeIntent, 0);
		list.addAll(packageManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
		list.addAll(packageManager.queryIntentActivities(new Intent("com.sonyericsson.home.ICONPACK"), 0));
		list.addAll(packageManager.queryIntentActivities(new Intent("com.sonyericsson.hpro.ICONPACK"), 0));
		list.addAll(packageManager.queryIntentActivities(new Intent("com.sonyericsson.xhome.ICONPACK"), 0));
		list.addAll(packageManager.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0));
		
		// Entry values are package names. "none" and this app's own package always come first, at
		// indices 0 and 1, which is why index 0 is the fallback in populateScreen.
		entries.add(this.getResources().getString(R.string.preferences_text_t4_general_icon_pack_none));
		entryvalues.add("none");		
		entries.add(this.getResources().getString(R.string.preferences_text_t4_general_icon_pack_built));
		entryvalues.add(this.getPackageName());
		
		for (int i = 0; i < list.size(); i++) {			
			ResolveInfo resolveInfo = list.get(i);
			// A pack answering several of the intents above is listed once
			if (entryvalues.contains(resolveInfo.activityInfo.packageName))
				continue;
			entries.add(resolveInfo.loadLabel(packageManager).toString());
			entryvalues.add(resolveInfo.activityInfo.packageName.toString());		
		}
				
		// Entries and values stay parallel because each loop pass adds to both lists or to
		// neither.
		preference.setEntries((CharSequence[]) entries.toArray(new String[entries.size()]));
		preference.setEntryValues((CharSequence[]) entryvalues.toArray(new String[entryvalues.size()]));
		
	}	
		
	/**
	 * Every refresh flag is reset first and then set only for areas whose change map is non-empty.
	 * For example, desktop changes alone give needsFullRefresh and needsAppTrayReset true and the
	 * other two flags false.
	 */
	@Override
	public void onPause() {

		// Blank everything
		HomeScreenSettings.needsFullRefresh = false;
		HomeScreenSettings.needsAppTrayReset = false;	
		HomeScreenSettings.needsAppTrayRefresh = false;
		HomeScreenSettings.needsStageRefresh = false;		
		
		if (desktopChanged != null && !desktopChanged.isEmpty()) {			
			HomeScreenSettings.needsFullRefresh = true;
			HomeScreenSettings.needsAppTrayReset = true;	
		}		
		
		if (apptrayChanged != null && !apptrayChanged.isEmpty()) {			
			HomeScreenSettings.needsFullRefresh = true;
			HomeScreenSettings.needsAppTrayRefresh = true;
		}
		
		if (stageChanged != null && !stageChanged.isEmpty()) {			
			HomeScreenSettings.needsFullRefresh = true;
			HomeScreenSettings.needsStageRefresh = true;
		}
		
		// Clear the stored app tray layout if its grid size changed, then flush state
		if (readyToSave) {
			
			// A changed app tray grid size makes the saved app tray layout stale, so it is deleted
			// before the state is flushed.
			if (restartNeeded != null && restartNeeded.get("numAppTrayRows_int") != null)
				Storage.deleteRoot(this, "apptray");
				
		    AppHelper.flushState(this);
		    
		}
	    		    			
		super.onPause();
	}
	
	/**
	 * Marks a redraw key as changed in its area's map while the new value differs from the
	 * baseline, and removes it when the value returns to the baseline. If desktopInfiniteScroll
	 * starts false and is set true, desktopChanged gains the key; setting it back to false removes
	 * the key, so onPause sees only net changes.
	 */
	private void recordChange(String key, Object value) {
		
		Object originalValue = intValues.get(key);
		if (originalValue == null)
			originalValue = stringValues.get(key);
		if (originalValue == null)
			originalValue = boolValues.get(key);
			
		if (originalValue != null) {
						
			HashMap where = null;
			if (desktopKeys.containsKey(key))
				where = desktopChanged;
			else if (apptrayKeys.containsKey(key))
				where = apptrayChanged;
			else if (stageKeys.containsKey(key))
				where = stageChanged;
				
			// equals needs the tracked value to have the same type as the baseline: an Integer
			// against an Integer, a String against a String, a Boolean against a Boolean.
			if (!value.equals(originalValue)) {
				
				if (where.get(key) == null)
					where.put(key, true);
					
			} else {
				where.remove(key);
			}		
			
			updateRestartFlag();
					
		}
		
	}
	
	/**
	 * Same net-change tracking as recordChange, but against the last* maps and into restartNeeded.
	 * Only keys that populateScreen put into a last* map ever change the restart flag.
	 */
	private void recordRestartChange(String key, Object value) {
		
		Object lastValue = lastIntValues.get(key);
		if (lastValue == null)
			lastValue = lastStringValues.get(key);
		if (lastValue == null)
			lastValue = lastBoolValues.get(key);
			
		if (lastValue != null) {
					
			if (!value.equals(lastValue)) {
				
				if (restartNeeded.get(key) == null)
					restartNeeded.put(key, true);
					
			} else {
				restartNeeded.remove(key);
			}		
			
			updateRestartFlag();
							
		}	
		
		// Runs whether or not the key is tracked here. numberHomescreens_int only has a baseline
		// in intValues, so its change is recorded by recordChange, while the default homescreen
		// choices are rebuilt here.
		if (key.equals("numberHomescreens_int"))					
			updateHomescreenChoices(((Integer) value).intValue());
	
	}
	
	/**
	 * Rebuilds the default homescreen list as "central" (value -1) followed by one entry per
	 * homescreen with values 0 to n-1. It then clamps the stored default to that range and shows
	 * it in the summary.
	 */
	private void updateHomescreenChoices(int numHomescreens) {
		
    	// Read the current default homescreen
    	SharedPreferences globalPrefs = this.getSharedPreferences("com.sonyericsson.xhome_preferences", MODE_PRIVATE);
    	SharedPreferences.Editor editor = globalPrefs.edit();
    	String lastDefaultValue = globalPrefs.getString("defaultHomescreen", "-1");
    	int defaultHomescreenIndex = Integer.parseInt(lastDefaultValue);    	
    	ArrayList entries = new ArrayList();
		ArrayList entryvalues = new ArrayList();
    	
		entries.add(this.getResources().getString(R.string.preferences_text_t1_default_homescreen_central));
		entryvalues.add("-1");    			
		for (int i = 0; i < numHomescreens; i++) {
			entries.add(this.getResources().getString(R.string.preferences_text_t1_default_homescreen_number) + Integer.toString(i + 1));
			entryvalues.add(Integer.toString(i));
		}	
		
		defaultHomescreenPref.setEntries((CharSequence[]) entries.toArray(new CharSequence[entries.size()]));
		defaultHomescreenPref.setEntryValues((CharSequence[]) entryvalues.toArray(new CharSequence[entryvalues.size()]));
		
		// With 3 homescreens the values are -1, 0, 1 and 2. A stored default of 4 is rewritten to
		// 2 and committed at once, while -1 always passes because it is below any count of zero or
		// more.
		if (defaultHomescreenIndex >= numHomescreens) {
			// Have to reset this
			defaultHomescreenIndex = numHomescreens - 1;
			editor.putString("defaultHomescreen", Integer.toString(defaultHomescreenIndex));
			editor.commit();
		} 
		
		defaultHomescreenPref.setValue(Integer.toString(defaultHomescreenIndex));
		// The base summary is only present once the home page has been filled, and a missing base
		// leaves the summary unchanged.
		String defaultHomescreenPrefBaseSummary = (String) summaryBases.get("defaultHomescreen");
		if (defaultHomescreenPrefBaseSummary != null)
			defaultHomescreenPref.setSummary(defaultHomescreenPrefBaseSummary + defaultHomescreenPref.getEntry());

	}	
		
	/**
	 * Creates only the maps that are still null, so repeated calls from onCreate and
	 * populateScreen keep anything already recorded.
	 */
	private void initMaps() {
		
		if (lastStringValues == null)				
			lastStringValues = new HashMap();
		if (lastIntValues == null)			
			lastIntValues = new HashMap();
		if (lastBoolValues == null)			
			lastBoolValues = new HashMap();				
		if (stringValues == null)			
			stringValues = new HashMap();
		if (intValues == null)
			intValues = new HashMap();
		if (boolValues == null)
			boolValues = new HashMap();		
		if (summaryBases == null)
			summaryBases = new HashMap();		
		if (restartNeeded == null)
			restartNeeded = new HashMap();
		if (desktopChanged == null)
			desktopChanged = new HashMap();
		if (apptrayChanged == null)
			apptrayChanged = new HashMap();
		if (stageChanged == null)
			stageChanged = new HashMap();
		if (desktopKeys == null)
			desktopKeys = new HashMap();
		if (apptrayKeys == null)
			apptrayKeys = new HashMap();		
		if (stageKeys == null)
			stageKeys = new HashMap();
		
		
	}
	
	private void initHelpers() {
		
		if (this.actionChooser == null)
			this.actionChooser = new ShortcutPickerDialog(this);
		if (this.imagePicker == null)
			this.imagePicker = new ShortcutPreferenceHandler(this);
		
	}

	/**
	 * Formats the app tray grid as "rows x cols", for example 5 rows and 4 columns give "5 x 4".
	 * The grid preferences are tracked by this string rather than by a number.
	 */
	private static String appTrayGridSize() {
		
		Integer rows = HomeScreenSettings.getAppTrayGridSize();
		Integer cols = HomeScreenSettings.getAppTrayColumns();
		String grid= rows + " x " + cols;	
		return grid;
		
	}
	
	private static String desktopGridSize() {		
	
		Integer rows = HomeScreenSettings.getDesktopRows();
		Integer cols = HomeScreenSettings.getDesktopCols();
		String grid = rows + " x " + cols;
		return grid;	
	
	}	
	
	/**
	 * Uses the timestamp of the classes.dex entry inside the installed package file as the build
	 * date, formatted in the default locale's date style. Any failure leaves the result as an
	 * empty string.
	 */
	private String getBuildDate() {		
		
		String buildDate = "";
		try {
			if (packageManager == null)
				packageManager = getPackageManager();			
			ZipFile zf = new ZipFile(packageManager.getApplicationInfo(getPackageName(), 0).sourceDir);			
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			buildDate = SimpleDateFormat.getDateInstance().format(new Date(time));		
		} catch (Exception e) {}
		
		return buildDate;
	
	}	
	
	
	/**
	 * Persists whether any restart key currently differs from its loaded value. It rewrites
	 * restart_app on every call, so reverting the last pending change writes false again.
	 */
	private void updateRestartFlag() {		
		
		if (restartNeeded != null && !restartNeeded.isEmpty()) {
			SharedPreferences prefs = getSharedPreferences("restarter", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("restart_app", true);
			editor.commit();
		} else {
			SharedPreferences prefs = getSharedPreferences("restarter", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("restart_app", false);
			editor.commit();
		}
		
	}
	
	/**
	 * Wires up one preference page selected by its XML resource id. For each tracked key it
	 * records the current setting as a baseline, registers the key in its area or restart map,
	 * builds the initial summary and attaches this activity as listener.
	 */
	@Override
	public final void populateScreen(PreferenceScreen preferenceScreen, int resId) {

		// Make sure the maps and helpers exist
		initMaps();
		initHelpers();
		
		// The maps and helpers are created before this early return, so a null screen still leaves
		// them usable.
		if (preferenceScreen == null)
			return;
						
		Preference restartPref;
		ListPreference iconPackPref;
		Preference widgetMethodPref;
		Preference sonyColorPref;
		
		switch (resId) {

			case R.xml.preferences_t1_home:
			
				// Keeping the homescreen count as a baseline lets onPause trigger a desktop
				// refresh. The count also sizes the default homescreen list built just below.
				restartPref = (Preference) preferenceScreen.findPreference("numberHomescreens_int");
				int numberHomescreens = HomeScreenSettings.getNumHomescreens(this);
				intValues.put("numberHomescreens_int", numberHomescreens);
				desktopKeys.put("numberHomescreens_int", true);
				summaryBases.put("numberHomescreens_int", (String) restartPref.getSummary());
				restartPref.setSummary((String) restartPref.getSummary() + " " + numberHomescreens);
				restartPref.setOnPreferenceChangeListener(this);
				
				// This list uses the separate changeListener instead of this activity, so its
				// changes never reach the tracking in onPreferenceChange.
				defaultHomescreenPref = (ListPreference) preferenceScreen.findPreference("defaultHomescreen");
				summaryBases.put("defaultHomescreen", (String) defaultHomescreenPref.getSummary());
				updateHomescreenChoices(numberHomescreens);			
				defaultHomescreenPref.setOnPreferenceChangeListener(changeListener);
				
				restartPref = (Preference) preferenceScreen.findPreference("numDesktopRows_int");
				// The grid baseline is the "rows x cols" string, matching what onPreferenceChange
				// tracks for this key.
				String gridInfo = desktopGridSize();
				stringValues.put("numDesktopRows_int", gridInfo);
				desktopKeys.put("numDesktopRows_int", true);
				summaryBases.put("numDesktopRows_int", (String) restartPref.getSummary());
				restartPref.setSummary((String) restartPref.getSummary() + " " + gridInfo);
				restartPref.setOnPreferenceChangeListener(this);
				
				// Paginator keys get no summaryBases entry. onPreferenceChange then falls through
				// to the paginator branches, which rebuild the whole summary from the value.
				restartPref = (Preference) preferenceScreen.findPreference("deskPaginatorPort");
				String deskPaginatorPort = HomeScreenSettings.getDeskPaginatorPort();
				stringValues.put("deskPaginatorPort", deskPaginatorPort);
				desktopKeys.put("deskPaginatorPort", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorVisibility(deskPaginatorPort));
				restartPref.setOnPreferenceChangeListener(this);	

				restartPref = (Preference) preferenceScreen.findPreference("deskPaginatorLand");
				String deskPaginatorLand = HomeScreenSettings.getDeskPaginatorLand();
				stringValues.put("deskPaginatorLand", deskPaginatorLand);
				desktopKeys.put("deskPaginatorLand", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorVisibility(deskPaginatorLand));
				restartPref.setOnPreferenceChangeListener(this);					
				
				restartPref = (Preference) preferenceScreen.findPreference("deskPaginatorPos");
				String deskPaginatorPos = HomeScreenSettings.getDeskPaginatorPos();
				stringValues.put("deskPaginatorPos", deskPaginatorPos);
				desktopKeys.put("deskPaginatorPos", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorPos(deskPaginatorPos));
				restartPref.setOnPreferenceChangeListener(this);		
				
				// Checkbox settings only need a baseline and a listener; they set no summary.
				restartPref = (Preference) preferenceScreen.findPreference("desktopInfiniteScroll");
				boolean desktopInfiniteScroll = HomeScreenSettings.isDesktopInfiniteScroll();
				boolValues.put("desktopInfiniteScroll", desktopInfiniteScroll);
				desktopKeys.put("desktopInfiniteScroll", true);
				restartPref.setOnPreferenceChangeListener(this);

				restartPref = (Preference) preferenceScreen.findPreference("staticWallpaper");
				boolean staticWallpaper = HomeScreenSettings.isStaticWallpaper(this);
				boolValues.put("staticWallpaper", staticWallpaper);
				desktopKeys.put("staticWallpaper", true);
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("deskPaginatorOverlap");
				boolean deskPaginatorOverlap = HomeScreenSettings.isDeskPaginatorOverlap();
				boolValues.put("deskPaginatorOverlap", deskPaginatorOverlap);
				desktopKeys.put("deskPaginatorOverlap", true);
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("desktopShortcutTitles");
				boolean desktopShortcutTitles = HomeScreenSettings.isDesktopShortcutTitles();
				boolValues.put("desktopShortcutTitles", desktopShortcutTitles);
				desktopKeys.put("desktopShortcutTitles", true);
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("desktopFolderTitles");
				boolean desktopFolderTitles = HomeScreenSettings.isDesktopFolderTitles();
				boolValues.put("desktopFolderTitles", desktopFolderTitles);
				desktopKeys.put("desktopFolderTitles", true);
				restartPref.setOnPreferenceChangeListener(this);		
				
				restartPref = (Preference) preferenceScreen.findPreference("desktopLabelsTextSize");
				int desktopLabelsTextSize = HomeScreenSettings.getDesktopLabelsTextSize();
				intValues.put("desktopLabelsTextSize", desktopLabelsTextSize);
				desktopKeys.put("desktopLabelsTextSize", true);
				summaryBases.put("desktopLabelsTextSize", (String) restartPref.getSummary());
				// Text sizes are stored in tenths, so a stored 125 is shown as "12.5".
				restartPref.setSummary((String) restartPref.getSummary() + " " + (desktopLabelsTextSize / 10f));
				restartPref.setOnPreferenceChangeListener(this);							
				
				break;
					
			case R.xml.preferences_t2_apptray:
				
				// The app tray grid needs a restart rather than a redraw, so its baseline goes
				// only into lastStringValues and it has no area key.
				restartPref = (Preference) preferenceScreen.findPreference("numAppTrayRows_int");
				lastStringValues.put("numAppTrayRows_int", appTrayGridSize());
				summaryBases.put("numAppTrayRows_int", (String) restartPref.getSummary());
				restartPref.setSummary((String) restartPref.getSummary() + " " + appTrayGridSize());
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("appTrayPaginatorPort");			
				String appTrayPaginatorPort = HomeScreenSettings.getAppTrayPaginatorPort();
				stringValues.put("appTrayPaginatorPort", appTrayPaginatorPort);
				apptrayKeys.put("appTrayPaginatorPort", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorVisibility(appTrayPaginatorPort));
				restartPref.setOnPreferenceChangeListener(this);	

				restartPref = (Preference) preferenceScreen.findPreference("appTrayPaginatorLand");
				String appTrayPaginatorLand = HomeScreenSettings.getAppTrayPaginatorLand();
				stringValues.put("appTrayPaginatorLand", appTrayPaginatorLand);
				apptrayKeys.put("appTrayPaginatorLand", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorVisibility(appTrayPaginatorLand));
				restartPref.setOnPreferenceChangeListener(this);					
				
				restartPref = (Preference) preferenceScreen.findPreference("appTrayPaginatorPos");
				String appTrayPaginatorPos = HomeScreenSettings.getAppTrayPaginatorPos();
				stringValues.put("appTrayPaginatorPos", appTrayPaginatorPos);
				apptrayKeys.put("appTrayPaginatorPos", true);
				restartPref.setSummary(HomeScreenSettings.getPaginatorPos(appTrayPaginatorPos));
				restartPref.setOnPreferenceChangeListener(this);									
				
				// Hidden apps opens its own activity from onPreferenceClick instead of storing a
				// value.
				restartPref = (Preference) preferenceScreen.findPreference("hiddenApps");
				restartPref.setOnPreferenceClickListener(this);
	
				// The opacity summary shows the percentage, for example a stored 80 gives "base
				// 80%". Its Integer baseline is why onPreferenceChange tracks newValue rather than
				// the "%" text for this key.
				opacityPref = (Preference) preferenceScreen.findPreference("apptrayBgOpacity");
				summaryBases.put("apptrayBgOpacity", (String) opacityPref.getSummary());
				opacityPref.setSummary((String) opacityPref.getSummary() + " " + HomeScreenSettings.getAppTrayBgOpacity() + "%");							
				intValues.put("apptrayBgOpacity", HomeScreenSettings.getAppTrayBgOpacity());
				apptrayKeys.put("apptrayBgOpacity", true);				
				opacityPref.setOnPreferenceChangeListener(this);

				restartPref = (Preference) preferenceScreen.findPreference("apptrayBlackBg");
				boolean apptrayBlackBg = HomeScreenSettings.isBlackBg();
				// Opacity has no effect while the black background is on, so the preference starts
				// disabled in that case. onPreferenceChange toggles it later.
				opacityPref.setEnabled(!apptrayBlackBg);
				boolValues.put("apptrayBlackBg", apptrayBlackBg);
				apptrayKeys.put("apptrayBlackBg", true);			
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("apptrayInfiniteScroll");
				boolean apptrayInfiniteScroll = HomeScreenSettings.isAppTrayInfiniteScroll();
				boolValues.put("apptrayInfiniteScroll", apptrayInfiniteScroll);
				apptrayKeys.put("apptrayInfiniteScroll", true);				
				restartPref.setOnPreferenceChangeListener(this);	
				
				restartPref = (Preference) preferenceScreen.findPreference("appTrayPaginatorOverlap");
				boolean appTrayPaginatorOverlap = HomeScreenSettings.isAppTrayPaginatorOverlap();
				boolValues.put("appTrayPaginatorOverlap", appTrayPaginatorOverlap);
				apptrayKeys.put("appTrayPaginatorOverlap", true);
				restartPref.setOnPreferenceChangeListener(this);		

				restartPref = (Preference) preferenceScreen.findPreference("apptrayLabelsPort");
				// The argument picks the orientation: false gives the portrait setting and true
				// gives the landscape one.
				boolean apptrayLabelsPort = HomeScreenSettings.getAppTrayLabelsVisible(false);
				boolValues.put("apptrayLabelsPort", apptrayLabelsPort);
				apptrayKeys.put("apptrayLabelsPort", true);
				restartPref.setOnPreferenceChangeListener(this);

				restartPref = (Preference) preferenceScreen.findPreference("apptrayLabelsLand");
				boolean apptrayLabelsLand = HomeScreenSettings.getAppTrayLabelsVisible(true);
				boolValues.put("apptrayLabelsLand", apptrayLabelsLand);
				apptrayKeys.put("apptrayLabelsLand", true);
				restartPref.setOnPreferenceChangeListener(this);	
				
				restartPref = (Preference) preferenceScreen.findPreference("apptrayLabelsTextSize");
				int apptrayLabelsTextSize  = HomeScreenSettings.getAppTrayLabelsTextSize();
				intValues.put("apptrayLabelsTextSize", apptrayLabelsTextSize);
				apptrayKeys.put("apptrayLabelsTextSize", true);
				summaryBases.put("apptrayLabelsTextSize", (String) restartPref.getSummary());
				restartPref.setSummary((String) restartPref.getSummary() + " " + (apptrayLabelsTextSize / 10f));
				restartPref.setOnPreferenceChangeListener(this);						
				
				break;
				
			case R.xml.preferences_t4_appearance:
				
				// The icon pack needs a restart. Its baseline is the stored package name, and the
				// list has to be populated before the stored value can be looked up in it.
				iconPackPref = (ListPreference) preferenceScreen.findPreference("iconPack");
				String iconPack = HomeScreenSettings.getIconPack();
				lastStringValues.put("iconPack", iconPack);
				summaryBases.put("iconPack", (String) iconPackPref.getSummary());
				populateIconPacks(iconPackPref);
				int iconPackIndex = iconPackPref.findIndexOfValue(iconPack);
				iconPackPref.setOnPreferenceChangeListener(this);
				
				// If the stored pack is no longer installed, the list falls back to "none". A
				// click listener is added so the next click records the switch from the old value,
				// as handled in onPreferenceClick.
				if (iconPackIndex == -1) {
					iconPackPref.setValueIndex(0);
					iconPackPref.setOnPreferenceClickListener(this);
					iconPackIndex = 0;					
				}				
				iconPackPref.setSummary((String) iconPackPref.getSummary() + " " + iconPackPref.getEntries()[iconPackIndex]);
								
				// The color theme switch can only be used when runtime theming is available. Its
				// value is tracked as a restart setting.
				sonyColorPref = (Preference) preferenceScreen.findPreference("SonyColorThemes");		
				sonyColorPref.setEnabled(HomeScreenSettings.isRuntimeThemeAvailable());
				boolean sonyColor = HomeScreenSettings.isSonyColorThemeEnabled();
				lastBoolValues.put("SonyColorThemes", sonyColor);
				sonyColorPref.setOnPreferenceChangeListener(this);

				break;
				
		case R.xml.preferences_t4_gestures:
				
				// All four gesture summaries come from the stored action index. Only the two swipe
				// actions get desktop baselines, so changing the home or menu button action never
				// triggers a refresh.
				restartPref = (Preference) preferenceScreen.findPreference("homeButtonAction");
				restartPref.setSummary(HomeScreenSettings.getActionLabel(HomeScreenSettings.getIntPreference("homeButtonAction"), "homeButtonAction"));
				restartPref.setOnPreferenceChangeListener(this);
					
				restartPref = (Preference) preferenceScreen.findPreference("menuButtonLongPressAction");
				restartPref.setSummary(HomeScreenSettings.getActionLabel(HomeScreenSettings.getIntPreference("menuButtonLongPressAction"), "menuButtonLongPressAction"));
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("swipeUpAction");
				restartPref.setSummary(HomeScreenSettings.getActionLabel(HomeScreenSettings.getIntPreference("swipeUpAction"), "swipeUpAction"));
				String swipeUpAction = HomeScreenSettings.getStringPreference("swipeUpAction");
				stringValues.put("swipeUpAction", swipeUpAction);
				desktopKeys.put("swipeUpAction", true);
				restartPref.setOnPreferenceChangeListener(this);
				
				restartPref = (Preference) preferenceScreen.findPreference("swipeDownAction");
				restartPref.setSummary(HomeScreenSettings.getActionLabel(HomeScreenSettings.getIntPreference("swipeDownAction"), "swipeDownAction"));
				String swipeDownAction = HomeScreenSettings.getStringPreference("swipeDownAction");
				stringValues.put("swipeDownAction", swipeDownAction);
				desktopKeys.put("swipeDownAction", true);
				restartPref.setOnPreferenceChangeListener(this);
				
				break;
			
			case R.xml.preferences_t4_general:			
				
				// Auto-rotate and app sharing are restart settings, tracked through lastBoolValues
				// only.
				restartPref = (Preference) preferenceScreen.findPreference("autoRotateScreen");
				boolean autoRotate = HomeScreenSettings.isAutoRotateEnabled(this);
				lastBoolValues.put("autoRotateScreen", autoRotate);			
				restartPref.setOnPreferenceChangeListener(this);				
				
				restartPref = (Preference) preferenceScreen.findPreference("appShare");
				boolean appShare = HomeScreenSettings.isAppShareEnabled(this);
				lastBoolValues.put("appShare", appShare);			
				restartPref.setOnPreferenceChangeListener(this);	

				// The entry labels are replaced from string resources. The method can only be
				// changed, and its summary is only filled, when a legacy widget bind is needed.
				widgetMethodPref = (Preference) preferenceScreen.findPreference("ICSwidgetMethod");
				boolean needsLegacyBind = HomeScreenSettings.needsLegacyWidgetBind();
				ArrayList entries = new ArrayList();			
				entries.add(this.getResources().getString(R.string.preferences_text_t4_general_widgets_ics_method_root));
				entries.add(this.getResources().getString(R.string.preferences_text_t4_general_widgets_ics_method_conventional));				
				((ListPreference) widgetMethodPref).setEntries((CharSequence[]) entries.toArray(new CharSequence[entries.size()]));
				widgetMethodPref.setEnabled(needsLegacyBind);
				if (needsLegacyBind) {
					widgetMethodPref.setOnPreferenceChangeListener(this);	
					widgetMethodPref.setSummary(HomeScreenSettings.getIcsMethodLabel(HomeScreenSettings.getIcsWidgetMethod()));
				}
				
				break;
				
			// Backup, restore and reset act on click through SettingsBackup and store no value
			// themselves.
			case R.xml.preferences_t5_backup:	
				
				restartPref = (Preference) preferenceScreen.findPreference("settingsBackup");		
				restartPref.setOnPreferenceClickListener(this);	

				restartPref = (Preference) preferenceScreen.findPreference("settingsRestore");		
				restartPref.setOnPreferenceClickListener(this);	
				
				restartPref = (Preference) preferenceScreen.findPreference("settingsReset");		
				restartPref.setOnPreferenceClickListener(this);	
				
				break;
		
			case R.xml.preferences_t1_dock:
			
				// Turning the dock on or off needs a restart; the remaining dock settings are
				// stage redraw keys.
				restartPref = (Preference) preferenceScreen.findPreference("enableStage");
				boolean stageEnabled = HomeScreenSettings.isStageEnabled();
				lastBoolValues.put("enableStage", stageEnabled);				
				restartPref.setOnPreferenceChangeListener(this);
				
				stageBgPref = (ListPreference) preferenceScreen.findPreference("stageBg");
				String stageBg = HomeScreenSettings.getStageBg();
				String stageBgSummary = HomeScreenSettings.getSelectDrawable(stageBg);
								
				stageBgPref.setSummary(stageBgSummary);
				// The baseline is a fixed string instead of the stored background. Any newly
				// chosen value that differs from this string counts as a stage change, even if it
				// matches the current setting.
				stringValues.put("stageBg", "unequal");
				stageKeys.put("stageBg", true);					
				stageBgPref.setOnPreferenceChangeListener(this);								
				
				restartPref = (Preference) preferenceScreen.findPreference("stageBgColorFilter");
				int stageBgColorFilter = HomeScreenSettings.getStageBgColorFilter();
				intValues.put("stageBgColorFilter", stageBgColorFilter);
				stageKeys.put("stageBgColorFilter", true);
				restartPref.setOnPreferenceChangeListener(this);					

				restartPref = (Preference) preferenceScreen.findPreference("stageTitles");
				boolean stageTitles = HomeScreenSettings.isStageTitles();
				boolValues.put("stageTitles", stageTitles);
				stageKeys.put("stageTitles", true);
				restartPref.setOnPreferenceChangeListener(this);			
				
				restartPref = (Preference) preferenceScreen.findPreference("stageReflections");
				boolean stageReflections = HomeScreenSettings.isStageReflections();
				boolValues.put("stageReflections", stageReflections);
				stageKeys.put("stageReflections", true);
				restartPref.setOnPreferenceChangeListener(this);					
				
				restartPref = (Preference) preferenceScreen.findPreference("stageCollapse");
				boolean stageCollapse = HomeScreenSettings.isStageCollapsed();
				boolValues.put("stageCollapse", stageCollapse);
				stageKeys.put("stageCollapse", true);
				restartPref.setOnPreferenceChangeListener(this);					

				restartPref = (Preference) preferenceScreen.findPreference("stageTransparent");
				boolean stageTransparent = HomeScreenSettings.isStageTransparent();
				boolValues.put("stageTransparent", stageTransparent);
				stageKeys.put("stageTransparent", true);
				restartPref.setOnPreferenceChangeListener(this);

				restartPref = (Preference) preferenceScreen.findPreference("stageLabelsTextSize");
				int stageLabelsTextSize = HomeScreenSettings.getStageLabelsTextSize();
				intValues.put("stageLabelsTextSize", stageLabelsTextSize);
				stageKeys.put("stageLabelsTextSize", true);
				summaryBases.put("stageLabelsTextSize", (String) restartPref.getSummary());
				restartPref.setSummary((String) restartPref.getSummary() + " " + (stageLabelsTextSize / 10f));
				restartPref.setOnPreferenceChangeListener(this);						
				
				break;
				
			case R.xml.preferences_t5_xperia:
				
				// Restart and update work on click; the about entry is filled in from package
				// data.
				restartPref = (Preference) preferenceScreen.findPreference("restartLauncher");		
				restartPref.setOnPreferenceClickListener(this);	
			
				restartPref = (Preference) preferenceScreen.findPreference("update");		
				restartPref.setOnPreferenceClickListener(this);	
				
				restartPref = (Preference) preferenceScreen.findPreference("about");
								
				// If the package info cannot be read, the title is just the application label and
				// the summary holds only the build date.
				ApplicationInfo applicationInfo = this.getApplicationInfo();
				if (packageManager == null)
					packageManager = this.getPackageManager();				
				PackageInfo packageInfo = null;				
				try {
					packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}				
				String title = this.getResources().getString(applicationInfo.labelRes);
				String summary = "";				
				if (packageInfo != null) {
					title = title + " " + packageInfo.versionName;
					summary = summary + "\u5185\u90e8\u7248\u672c ";
					summary = summary + packageInfo.versionCode + "  ";
				}	
				// Add build date
				summary = summary + getBuildDate();
				
				restartPref.setTitle((CharSequence) title);
				restartPref.setSummary((CharSequence) summary);				
				
				break;
		
		}

	}

	/**
	 * Handles the entries that work on click, selected by key. It always returns true, so the
	 * click counts as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if (preference.getKey().equals("hiddenApps")) {

	        readyToSave = false; // So we do not save prematurely
	 		Intent showTray  = new Intent();
	 		// The hidden apps screen is started by explicit package and class name under request
	 		// 1101, which onActivityResult uses to set readyToSave again.
	 		showTray.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.HiddenApps");
			this.startActivityForResult(showTray, 1101);						
			
		} else if (preference.getKey().equals("settingsBackup")) {
			
			SettingsBackup.backup(this);
			
		} else if (preference.getKey().equals("settingsRestore")) {
			
			SettingsBackup.restore(this);
			
		} else if (preference.getKey().equals("settingsReset")) {
			
			SettingsBackup.reset(this);
			
		} else if (preference.getKey().equals("restartLauncher")) {
		
			AppHelper.restartLauncher(this, this.getResources().getString(R.string.preferences_text_t5_more_restart_msg));
			finish();
						
		} else if (preference.getKey().equals("update")) {
		
			new UpdateChecker(this).execute();
			
		} else if (preference.getKey().equals("iconPack")) {
			
			// Only reached after the fallback in populateScreen, when the stored pack was missing.
			// If the list value now differs from the stored one, the change is run through the
			// normal tracking, and the listener is removed so this happens only once.
			String lastIconPackValue = (String) lastStringValues.get("iconPack");
			String iconPackValue = ((ListPreference) preference).getValue();
			if (!lastIconPackValue.equals(iconPackValue)) {
				onPreferenceChange(preference, iconPackValue);
				preference.setOnPreferenceClickListener(null);
			}
						
		}
		return true;
	}
	
	/**
	 * Builds the value to show for the changed key, updates the summary, then feeds a tracked
	 * value to both change recorders. Returning false (the shortcut pickers) tells the framework
	 * not to save newValue.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		boolean update = true;
		Object summaryValue;
		String key = preference.getKey();
		
		if (key.equals("numDesktopRows_int")) {
		
			summaryValue = desktopGridSize();		
			
		} else if (key.equals("numAppTrayRows_int")) {			
			
			summaryValue = appTrayGridSize();	
			
			
		} else if (key.equals("iconPack")) {
						
			CharSequence[] entries = ((ListPreference) preference).getEntries();
			int iconPackIndex = ((ListPreference) preference).findIndexOfValue((String) newValue);
			summaryValue = entries[iconPackIndex];
		
		} else if (key.equals("apptrayBgOpacity")) {	
			
			summaryValue = (Integer) newValue + "%";
			
		} else if (key.equals("homeButtonAction") || key.equals("menuButtonLongPressAction") || key.equals("swipeUpAction") || key.equals("swipeDownAction")) {
			
			summaryValue = newValue;
			// Actions "7" and "8" open a picker instead of saving directly. The summary is left
			// alone, but both recorders still run with the raw value.
			if (newValue.equals("7")) {
				// Application shortcut
				actionChooser.show(preference, key);
				update = false;
			} else if (newValue.equals("8")) {
				// Image shortcut
				imagePicker.showForPreference(preference, key);
				update = false;				
			} 
			
		} else {
			summaryValue = newValue;			
		}
				
		if (update) {
			
			String prefKey = preference.getKey();
			String baseSummary = (String) summaryBases.get(prefKey);

			// Text sizes are stored in tenths
			Object displayValue = summaryValue;
			if (prefKey.equals("desktopLabelsTextSize") || prefKey.equals("apptrayLabelsTextSize") || prefKey.equals("stageLabelsTextSize"))				
				displayValue = ((float) ((Integer) summaryValue).intValue()) / 10f;				
				
			// A stored base summary takes priority. Otherwise the key picks a formatter, and keys
			// with none of these branches keep their current summary.
			if (baseSummary != null) {
				
				preference.setSummary(baseSummary + " " + displayValue);
				
			} else if (prefKey.equals("deskPaginatorPort") || prefKey.equals("deskPaginatorLand") || prefKey.equals("appTrayPaginatorPort") || prefKey.equals("appTrayPaginatorLand")) {
			
				preference.setSummary(HomeScreenSettings.getPaginatorVisibility((String) displayValue));
								
			} else if (prefKey.equals("deskPaginatorPos") || prefKey.equals("appTrayPaginatorPos")) {			
				
				preference.setSummary(HomeScreenSettings.getPaginatorPos((String) displayValue));
				
			} else if (key.equals("homeButtonAction") || key.equals("menuButtonLongPressAction") || key.equals("swipeUpAction") || key.equals("swipeDownAction")) {	
				
				preference.setSummary(HomeScreenSettings.getActionLabelByIndex((String) displayValue, key));
				
			} else if (key.equals("stageBg") || key.equals("apptrayButton")) {
				
				preference.setSummary(HomeScreenSettings.getSelectDrawable((String) displayValue));
				
			} else if (key.equals("ICSwidgetMethod")) {
				
				preference.setSummary(HomeScreenSettings.getIcsMethodLabel((String) displayValue));
				
			}
			
		}
		
		// Both trackers receive the display value, not newValue: for the grid keys this is the
		// freshly read grid string. Icon pack and opacity display a label, so they get the value.
		Object trackedValue = (key.equals("iconPack") || key.equals("apptrayBgOpacity")) ? newValue : summaryValue;
		recordRestartChange(key, trackedValue);				
		recordChange(key, trackedValue);	
		
		// Choosing "1" for the dock background opens the gallery under request 1102. readyToSave
		// is cleared so the pause caused by the picker does not flush state.
		if (key.equals("stageBg") && newValue.equals("1")) {
			 // Custom image as background, prompt for image
			 readyToSave = false;
	         Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);               
	         try {
				 this.startActivityForResult(intent, 1102);								
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.preferences_text_select_image_warning, Toast.LENGTH_LONG).show();	
			} 							

		}
		
		// The app tray button works the same way with request 1103.
		if (key.equals("apptrayButton") && newValue.equals("1")) {
			 // Custom image as button, prompt for image
			 readyToSave = false;
	         Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);               
	         try {
				 this.startActivityForResult(intent, 1103);					
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.preferences_text_select_image_warning, Toast.LENGTH_LONG).show();
			} 							

		}		
		
		// The opacity preference is enabled exactly when the black background is being turned off.
		if (key.equals("apptrayBlackBg") && opacityPref != null)
			opacityPref.setEnabled(newValue.equals(false));
		
		return update;
		
	}
	
	/**
	 * Created together with the activity, so it already exists when populateScreen attaches it to
	 * the default homescreen list.
	 */
	private final PreferenceChangeListener changeListener = new PreferenceChangeListener(this);

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		
	}

	/**
	 * Keeps the action bar list on the page the pager shows, which relies on the list and the
	 * pages being in the same order.
	 */
	@Override
	public final void onPageSelected(int position) {
		
        getActionBar().setSelectedNavigationItem(position);		
	}

	/**
	 * Each request code started from this activity sets readyToSave again. The dock image and
	 * shortcut icon results are also applied here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {		

		switch (requestCode) { 
		
			// Hidden apps list
			case 1101:
				
				readyToSave = true;
			
				break;
	
			// Shortcut icon
			case 1104:
				
				readyToSave = true;
				if (resultCode == RESULT_OK) {
					imagePicker.saveShortcut(imageReturnedIntent);					
				} 
	
				break;
				
			// Dock background image
			case 1102:
				
				readyToSave = true;
				// A cancelled or failed pick keeps the custom background if an earlier image file
				// already exists. With no usable image, the choice goes back to "0" and its
				// summary.
				boolean selectedImage = getFileStreamPath("customDockBg_port.png").exists();
					
				if (resultCode == RESULT_OK)
					selectedImage = HomeScreenSettings.loadCustomDockImage(imageReturnedIntent, this);
						
				if (!selectedImage) {					
					stageBgPref.setValue("0");
					stageBgPref.setSummary(HomeScreenSettings.getSelectDrawable("0"));
				}							
					
				break;
		
			// App tray button image
			case 1103:
								
				readyToSave = true;							
					
				break;
			
		}
	
	}		
	
}
