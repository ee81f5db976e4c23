/*
 * Runs WidgetRunner as an activity and checks three things: that it drives SemcWidget through its
 * lifecycle in order, that it places the widget's view in the activity, and that it sizes that
 * view from the display. SemcWidget.CALLS is a static log shared by all instances. It is cleared
 * before each phase and compared whole afterwards, so setup must come before the pause, stop and
 * destroy steps.
 */
package com.sonyericsson.home.widget;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.advancedwidget.standin.SemcWidget;
import com.sonyericsson.advancedwidget.standin.WidgetRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** WidgetTestActivity, for widget makers: the example WidgetRunner runs the stand-in widget alone. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRunnerTest {

    /**
     * The runner as the widget's package has it: Robolectric runs every activity in the app's own
     * package, while a widget maker's runner runs in the widget's.
     */
    public static class InWidgetPackage extends WidgetRunner {
        @Override
        public String getPackageName() {
            return "com.sonyericsson.advancedwidget.standin";
        }
    }

    @Test
    public void widgetRunsInWidgetTestActivity() {
        SemcWidget.CALLS.clear();
        ActivityController<InWidgetPackage> controller = Robolectric.buildActivity(InWidgetPackage.class).setup();
        assertEquals(Arrays.asList("setId", "init", "setActivity", "onCreate", "configure", "getSpanXY",
                "getContentView", "onStart", "onResume"), SemcWidget.CALLS);
        // The runner's root layout is the first child of the content frame, and the widget's view
        // is that layout's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView widget = (TextView) root.getChildAt(0);
        assertEquals("Page 0", widget.getText().toString());
        DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
        // Integer arithmetic multiplies first, so a 480 px wide display expects 2 * 480 / 4 = 240
        // px.
        assertEquals(2 * dm.widthPixels / 4, widget.getLayoutParams().width);
        assertEquals(dm.heightPixels / 5, widget.getLayoutParams().height);

        SemcWidget.CALLS.clear();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onDestroy", "remove"), SemcWidget.CALLS);
    }
}
