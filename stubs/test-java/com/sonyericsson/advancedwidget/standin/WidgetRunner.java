/*
 * An example for widget makers (with the stand-in widget SemcWidget beside it): the activity a
 * widget package declares to run its <package>.SemcWidget alone, without a home screen.
 */
package com.sonyericsson.advancedwidget.standin;

import com.sonyericsson.advancedwidget.framework.WidgetTestActivity;

public class WidgetRunner extends WidgetTestActivity {
}
