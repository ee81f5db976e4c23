/*
 * Keeps one icon pack loaded in static fields that all callers share, guarded by the class lock.
 * setIconPack resets that state, then reads the pack's appfilter into a map from component string
 * to drawable name. loadIcon builds the same component string for an activity and looks the name
 * up in the pack's resources. At any miss it falls back to the activity's own icon.
 */
package com.quadania.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Icons from the chosen icon pack (setting iconPack). A pack is an installed package that lists
 * its icons in an appfilter file, res/xml/appfilter.xml or assets/appfilter.xml, as items like
 * {@code <item component="ComponentInfo{pkg/pkg.Cls}" drawable="name"/>}. Activities the pack
 * does not cover, and every activity while the value is "none", keep their own icon.
 */
final class IconResolver {
	private static PackageManager packageManager;
	private static String packName;
	private static Resources packResources;
	private static final HashMap<String, String> drawableNames = new HashMap<String, String>();

	private IconResolver() {
	}

	static synchronized void setIconPack(PackageManager pm, String iconPack) {
		packageManager = pm;
		// Cleared before loading, so a failed load or "none" leaves no pack active.
		packName = null;
		packResources = null;
		drawableNames.clear();
		if (iconPack == null || iconPack.equals("none")) {
			return;
		}
		try {
			Resources res = pm.getResourcesForApplication(iconPack);
			XmlPullParser parser = null;
			InputStream assetStream = null;
			// A compiled res/xml/appfilter is preferred; the assets copy is parsed only when that
			// resource is absent.
			int xmlId = res.getIdentifier("appfilter", "xml", iconPack);
			if (xmlId != 0) {
				parser = res.getXml(xmlId);
			} else {
				assetStream = res.getAssets().open("appfilter.xml");
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(assetStream, "UTF-8");
			}
			try {
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && parser.getName().equals("item")) {
						String component = parser.getAttributeValue(null, "component");
						String drawable = parser.getAttributeValue(null, "drawable");
						if (component != null && drawable != null) {
							// A component listed twice keeps the drawable of the later item.
							drawableNames.put(component, drawable);
						}
					}
				}
			} finally {
				if (assetStream != null) {
					assetStream.close();
				}
			}
			// Set only after the whole file has been parsed, so loadIcon sees a pack only when
			// loading succeeded; the catch also drops map entries read before a failure.
			packName = iconPack;
			packResources = res;
		} catch (Exception e) {
			Log.w("IconResolver", "Icon pack " + iconPack + " could not be read", e);
			drawableNames.clear();
		}
	}

	static synchronized Drawable loadIcon(ResolveInfo info) {
		// Before the first setIconPack, the package manager comes from HomeScreenSettings.context.
		PackageManager pm = packageManager != null ? packageManager : HomeScreenSettings.context.getPackageManager();
		if (packResources != null && info.activityInfo != null) {
			// Example: activity com.example.Main of package com.example gives the key
			// ComponentInfo{com.example/com.example.Main}.
			String name = drawableNames.get("ComponentInfo{" + info.activityInfo.packageName + "/" + info.activityInfo.name + "}");
			if (name != null) {
				int id = packResources.getIdentifier(name, "drawable", packName);
				if (id != 0) {
					try {
						return packResources.getDrawable(id);
					} catch (Resources.NotFoundException e) {
						Log.w("IconResolver", "Missing drawable " + name + " in " + packName);
					}
				}
			}
		}
		return info.loadIcon(pm);
	}
}
