/*
 * A stand-in for an advanced widget from another package (no widget package can be installed
 * here): the smallest widget the framework drives. Like every advanced widget it is a
 * java.util.Map that its host calls by function name (AdvWidgetProxy), and it calls its host back
 * the same way, through the host Map it got in "init", telling first who calls ("setId").
 * It shows a page number. Where the phone has the widget picker, its configuration is one pick
 * there: "configure" asks the host for the picker and answers 0 (pending); the pick
 * ("onWidgetPicked", -1 when cancelled) shows on the widget and ends the configuration (1, or -1
 * after a cancel). Without the picker it is configured at once with page 0 (answers 1).
 * Every call it gets is recorded in CALLS.
 */
package com.sonyericsson.advancedwidget.standin;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sonyericsson.advancedwidget.framework.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SemcWidget extends Dispatcher {

    /** The calls every instance got, in order, as "function" or "function(argument)". */
    public static final List<String> CALLS = new ArrayList<String>();

    private Map<Object, Object> host;
    private UUID id;
    private TextView view;

    @Override
    @SuppressWarnings("unchecked")
    protected Object dispatch(String func, Object data) {
        CALLS.add(data instanceof Integer ? func + "(" + data + ")" : func);
        Object result = null;
        if ("init".equals(func)) {
            host = (Map<Object, Object>) data;
        } else if ("setId".equals(func)) {
            id = (UUID) data;
        } else if ("onCreate".equals(func)) {
            view = new TextView((Context) data);
            view.setText("Nothing picked");
        } else if ("configure".equals(func)) {
            Intent picker = new Intent().setClassName("com.sonyericsson.widgetpicker",
                    "com.sonyericsson.widgetpicker.WidgetPicker");
            if (((Context) data).getPackageManager().resolveActivity(picker, 0) != null) {
                callHost("showWidgetPicker", new Object[] {getClass().getPackage().getName(),
                        "Pick a page", null, null});
                result = Integer.valueOf(0);
            } else {
                view.setText("Page 0");
                result = Integer.valueOf(1);
            }
        } else if ("onWidgetPicked".equals(func)) {
            int page = (Integer) data;
            if (page >= 0) {
                view.setText("Page " + page);
            }
            callHost("onConfigured", Integer.valueOf(page < 0 ? -1 : 1));
        } else if ("getContentView".equals(func)) {
            result = view;
        } else if ("getSpanXY".equals(func)) {
            result = new int[] {2, 1};
        }
        return result;
    }

    private void callHost(String func, Object data) {
        host.put("setId", id);
        host.put(func, data);
    }
}
