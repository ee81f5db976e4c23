/*
 * Holds the launcher's process-wide singletons and wires up startup. onCreate starts crash
 * reporting, registers a storage factory for every class the storage layer handles, creates the
 * PackageRegistry, and subscribes two receivers that feed package and external-storage events into
 * it. The other managers are built lazily on first access and cached, several sharing the registry
 * or each other, so a getter called before onCreate would hand them a null registry. onTerminate
 * unregisters both receivers.
 */
package com.sonyericsson.home;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.SystemClock;

import com.sonyericsson.home.badge.BadgeManager;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.ActivityInfo$ActivityInfoFactory;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.AdvWidgetInfo$AdvancedWidgetInfoFactory;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.InfoGroup$InfoGroupFactory;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.ShortcutInfo$ShortcutInfoFactory;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.data.WidgetInfo$WidgetInfoFactory;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.desktop.DesktopController;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.home.layer.desktop.DesktopItemNodeFactory;
import com.sonyericsson.home.layer.desktop.DesktopRect;
import com.sonyericsson.home.layer.desktop.DesktopRectFactory;
import com.sonyericsson.home.statistics.ActivityStats;
import com.sonyericsson.home.statistics.ActivityStatsFactory;
import com.sonyericsson.home.stk.SetUpMenuStore;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.externalfactories.ArrayListFactory;
import com.sonyericsson.storage.externalfactories.EntryObject;
import com.sonyericsson.storage.externalfactories.EntryObject$EntryObjectFactory;
import com.sonyericsson.storage.externalfactories.HashMapFactory;
import com.sonyericsson.storage.externalfactories.HashSetFactory;
import com.sonyericsson.storage.externalfactories.KeyObject;
import com.sonyericsson.storage.externalfactories.KeyObject$KeyObjectFactory;
import com.sonyericsson.storage.externalfactories.LinkedListFactory;
import com.sonyericsson.storage.externalfactories.PagedListFactory;
import com.sonyericsson.storage.externalfactories.RectFactory;
import com.sonyericsson.storage.externalfactories.StringFactory;
import com.sonyericsson.storage.externalfactories.ValueObject;
import com.sonyericsson.storage.externalfactories.ValueObject$ValueObjectFactory;
import com.sonyericsson.util.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.acra.ACRA;
import org.acra.a.a;

@a(i = "YOUR_FORM_KEY")
public class HomeApplication extends Application {
	
	private BadgeManager badgeManager;
	private DesktopController desktopLayer;
	private GlobalCustomization appSettings;
	private InfoGroupManager homeLayer;
	private SetUpMenuStore simToolkit;
	private PackageRegistry packageRegistry;
	private PackageReceiver packageReceiver;
	private AvailabilityReceiver availabilityReceiver;
	/**
	 * Only written through setReady and only read through isReady.
	 */
	private boolean ready;
	
	/**
	 * Uptime milliseconds spent in onCreate; e.g. a start of 5000 and an end of 5120 store 120.
	 */
	private long startupTime;
	
	/**
	 * @return The BadgeManager
	 */
	public BadgeManager getBadgeManager() {
		// Created on first call and reused afterwards, and built with the application context
		// rather than any activity.
		if (badgeManager == null) {
			badgeManager = new BadgeManager(getApplicationContext());
		}
		return badgeManager;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	/**
	 * @return The DesktopLayer
	 */
	public DesktopController getDesktopLayer() {
		if (desktopLayer == null) {
			// Building the desktop controller also forces the home layer into existence, so both
			// share one InfoGroupManager and one PackageRegistry.
			desktopLayer = new DesktopController(getApplicationContext(), packageRegistry, getHomeLayer());
		}
		return desktopLayer;
	}
	
	public GlobalCustomization getAppSettings() {
		if (appSettings == null) {
			appSettings = new GlobalCustomization(getApplicationContext());
		}
		return appSettings;
	}
	
	public InfoGroupManager getHomeLayer() {
		if (homeLayer == null) {
			homeLayer = new InfoGroupManager(getApplicationContext(), packageRegistry);
		}
		return homeLayer;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public PackageRegistry getPackageRegistry() {
		// Unlike the other getters, this one is not lazy: it returns null until onCreate has run.
		return packageRegistry;
	}
	
	public SetUpMenuStore getSimToolkit() {
		if (simToolkit == null) {
			// The SIM toolkit store depends on the settings object, which is created here if
			// nothing has asked for it yet.
			simToolkit = new SetUpMenuStore(getApplicationContext(), getAppSettings());
		}
		return simToolkit;
	}
	
	@Override
	public void onCreate() {
		// Taken before super.onCreate so the whole method is measured.
		long t = SystemClock.uptimeMillis();
		super.onCreate();
		
		// Crash reporting is set up first so that failures in the registrations below are caught
		// by its handler.
		ACRA.init(this);
		
		// Maps each class to the factory that NodeManager uses for it. The container types and
		// String are included so that collections of the launcher's data types can be stored as
		// well.
		NodeManager.register(Rect.class, new RectFactory());
		NodeManager.register(ActivityInfo.class, new ActivityInfo$ActivityInfoFactory());
		NodeManager.register(ShortcutInfo.class, new ShortcutInfo$ShortcutInfoFactory());
		NodeManager.register(InfoGroup.class, new InfoGroup$InfoGroupFactory());
		// The widget factory is the only one here that is given a context.
		NodeManager.register(WidgetInfo.class, new WidgetInfo$WidgetInfoFactory(getApplicationContext()));
		NodeManager.register(AdvWidgetInfo.class, new AdvWidgetInfo$AdvancedWidgetInfoFactory());
		NodeManager.register(DesktopRect.class, new DesktopRectFactory());
		NodeManager.register(DesktopItem.class, new DesktopItemNodeFactory());
		NodeManager.register(ArrayList.class, new ArrayListFactory());
		NodeManager.register(LinkedList.class, new LinkedListFactory());
		NodeManager.register(PagedList.class, new PagedListFactory());
		NodeManager.register(KeyObject.class, new KeyObject$KeyObjectFactory());
		NodeManager.register(ValueObject.class, new ValueObject$ValueObjectFactory());
		NodeManager.register(EntryObject.class, new EntryObject$EntryObjectFactory());
		NodeManager.register(HashMap.class, new HashMapFactory());
		NodeManager.register(HashSet.class, new HashSetFactory());
		NodeManager.register(String.class, new StringFactory());
		NodeManager.register(ActivityStats.class, new ActivityStatsFactory());
		
		// The registry must exist before the receivers below and before any lazy getter, all of
		// which share this instance.
		packageRegistry = new PackageRegistry(getApplicationContext());
		
		packageReceiver = new PackageReceiver(packageRegistry);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry the package name in a package: URI, so without this data scheme
		// the filter would match none of them.
		filter.addDataScheme("package");
		
		registerReceiver(packageReceiver, filter);
		
		availabilityReceiver = new AvailabilityReceiver(packageRegistry);
		
		// External-storage broadcasts have no data URI, so they need their own filter without the
		// package scheme; putting them in the first filter would stop them matching.
		IntentFilter availabilityfilter = new IntentFilter();
		availabilityfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		availabilityfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		
		registerReceiver(availabilityReceiver, availabilityfilter);
		
		startupTime = SystemClock.uptimeMillis() - t;
		
	}
	
	@Override
	public void onTerminate() {
		unregisterReceiver(packageReceiver);
		unregisterReceiver(availabilityReceiver);
		super.onTerminate();
	}
}
