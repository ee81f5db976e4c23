/*
 * Registers an icon pack with Robolectric's package manager and checks that choosing it in the
 * settings changes the app-tray icons. installPack adds the pack's activity with two intent
 * filters, plus a Resources subclass that answers only the appfilter lookup. The test picks the
 * pack from the iconPack list on page 5 and destroys and restarts the home screen. It then
 * compares the cached tray icons by identity with PACK_ICON.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.Xml;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.util.PagedList;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** Icon packs, chosen on the appearance page of the settings. */
@RunWith(RobolectricTestRunner.class)
public class IconPackTest {

    static final String PACK = "com.example.iconpack";
    /**
     * This is one shared instance, so assertSame can prove a tray icon came from the pack's
     * resources.
     */
    static final Drawable PACK_ICON = new ColorDrawable(Color.RED);

    /**
     * A stand-in for an installed icon pack: it answers com.sonyericsson.xhome.ICONPACK (and an
     * older pack intent) and its appfilter gives the Settings app a red icon.
     */
    static void installPack() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName main = new ComponentName(PACK, PACK + ".Main");
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(main);
        info.nonLocalizedLabel = "Red icons";
        // The file is empty; only its path is recorded as the pack's source directory.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), PACK + ".apk");
        apk.createNewFile();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(pm).addIntentFilterForActivity(main, new IntentFilter("com.sonyericsson.xhome.ICONPACK"));
        shadowOf(pm).addIntentFilterForActivity(main, new IntentFilter("org.adw.launcher.THEMES"));
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The subclass is put in the shadow's static resources map under PACK, and it reuses the
        // app's own assets, metrics and configuration.
        ShadowPackageManager.resources.put(PACK, new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override public int getIdentifier(String name, String type, String pkg) {
                // The ids 1 and 2 must agree with getXml and getDrawable below. Any other name
                // gives 0, which Android treats as "not found".
                return name.equals("appfilter") ? 1 : name.equals("settings_red") ? 2 : 0;
            }
            // The id is ignored: every call returns a new parser over a one-item appfilter that
            // maps the Settings component to settings_red.
            @Override public XmlResourceParser getXml(int id) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader("<resources><item component=\"ComponentInfo{com.android.settings/"
                            + "com.android.settings.Settings}\" drawable=\"settings_red\"/></resources>"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // XmlPullParser has no close method, so forwarding close to the parser would fail.
                // The proxy therefore returns null for close and forwards every other call.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { XmlResourceParser.class },
                        (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
            }
            @Override public Drawable getDrawable(int id) {
                // Only the id given for settings_red yields a drawable.
                return id == 2 ? PACK_ICON : null;
            }
        });
    }

    /**
     * Finds the tray entry by its label and reads its icon from the home activity's private
     * itemModel field by reflection. A missing label fails the test with an AssertionError rather
     * than returning null.
     */
    static Drawable trayIcon(HomeActivity home, String label) {
        for (Object info : (PagedList) home.appTrayLayer.getApps()) {
            if (label.equals(HomeStart.label(home, (Info) info))) {
                IconCache icons = ReflectionHelpers.getField(home, "itemModel");
                return icons.getEntry((Info) info).icon;
            }
        }
        throw new AssertionError("no " + label + " in the app tray");
    }

    @Test
    public void thePickedPackGivesTheIcons() throws Exception {
        HomeStart.installApps();
        installPack();
        ActivityController<? extends Activity> hc = HomeStart.startHome();
        Preferences prefs = PreferencesTest.open(hc).get();
        ListPreference packs = (ListPreference) PreferencesTest.click(prefs, 5, "iconPack");
        // The list offers "none", the launcher's own package, then the pack, which shows that the
        // pack was found through its intent filter.
        assertEquals(Arrays.asList("none", prefs.getPackageName(), PACK), Arrays.asList(packs.getEntryValues()));
        PreferencesTest.pick(packs, PACK);
        // The pack is read when the launcher starts; leaving the settings restarts it
        hc.destroy();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        HomeStart.idle();
        assertSame(PACK_ICON, trayIcon(home, "Settings"));
        // Calculator has no entry in the appfilter, so its icon must not be the pack's.
        assertEquals(false, trayIcon(home, "Calculator") == PACK_ICON);
    }
}
