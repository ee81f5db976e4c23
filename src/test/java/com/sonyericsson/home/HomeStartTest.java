/*
 * Checks the home screen after a first start, after a rotation and after a second start that has a
 * stored layout. Every test installs the stub apps first and compares the result with the same
 * three expected lists through assertHomeScreen. The desktop and stage lists must match in order;
 * the tray is compared after sorting.
 */
package com.sonyericsson.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.util.PagedList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The start job: HomeApplication and HomeActivity as the manifest joins them, via HomeStart. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /**
     * All four default desktop items sit on pane 2, listed in the order in which the desktop model
     * returns its committed items.
     */
    private static final List<String> DESKTOP = Arrays.asList(
            "pane 2: Contacts", "pane 2: Email", "pane 2: Gallery", "pane 2: Settings");
    private static final List<String> STAGE = Arrays.asList("Phone", "Messaging", "Browser", "Camera");
    /**
     * Sorted alphabetically, because the tray's labels are sorted before the comparison.
     */
    private static final List<String> APPS = Arrays.asList("Album", "Browser", "Calculator", "Calendar",
            "Camera", "Clock", "Contacts", "Email", "Messaging", "Music", "Phone", "Settings");

    @Before
    public void install() throws Exception {
        HomeStart.installApps();
    }

    /** The default desktop and stage, every installed app in the tray, and the tray button. */
    private static void assertHomeScreen(HomeActivity home) {
        assertEquals(DESKTOP, HomeStart.desktopItems(home));
        assertEquals(STAGE, HomeStart.labels(home, home.stageLayer.items.getItems()));
        // The labels are copied into a new list before sorting, so the tray's own order is not
        // checked.
        List<String> apps = new ArrayList<>(HomeStart.labels(home, (PagedList) home.appTrayLayer.getApps()));
        Collections.sort(apps);
        assertEquals(APPS, apps);
        assertTrue(home.appTrayButton.isShown());
    }

    @Test
    public void freshStartShowsDefaultHomeScreen() throws Exception {
        assertHomeScreen((HomeActivity) HomeStart.startHome().get());
    }

    @Test
    public void rotationKeepsHomeScreen() throws Exception {
        ActivityController<? extends android.app.Activity> controller = HomeStart.startHome();
        HomeActivity first = (HomeActivity) controller.get();
        // Turned to landscape. ActivityController.configurationChange leaves the new window
        // unattached (a Robolectric quirk), so the activity is recreated as the system would.
        RuntimeEnvironment.setQualifiers("+land");
        // recreate after changing qualifiers destroys the activity and builds a new instance,
        // which the assertNotSame below relies on.
        controller.recreate();
        // Idling lets the new instance finish loading before its screen is checked.
        HomeStart.idle();
        HomeActivity second = (HomeActivity) controller.get();
        assertNotSame(first, second);
        // The icon cache is handed over through onRetainNonConfigurationInstance.
        assertSame(first.itemModel, second.itemModel);
        assertHomeScreen(second);
    }

    @Test
    public void secondStartReadsStoredLayout() throws Exception {
        // The first start runs its full lifecycle through destroy, and idling lets its background
        // work finish before the second start.
        HomeStart.startHome().pause().stop().destroy();
        HomeStart.idle();
        // An operator stage that only a start without a stored stage would pick up.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                android.net.Uri.parse("content://com.sonyericsson.provider.customization/settings/"
                        + "com.sonyericsson.home/custom_settings_stage.xml"),
                new ByteArrayInputStream(("<settings version=\"1\"><groups type=\"shortcuts\"><group>"
                        + "<setting key=\"name\">Clock</setting>"
                        + "<setting key=\"uri\">#Intent;component=com.android.deskclock/.DeskClock;end</setting>"
                        + "<setting key=\"position\">0</setting></group></groups></settings>").getBytes()));
        assertHomeScreen((HomeActivity) HomeStart.startHome().get());
    }
}
