/*
 * Hosts a picker screen whose content is an AddWidgetView, and passes what the user picks back to
 * the caller as the activity result. onCreate settles the shared cell size and marks the result
 * cancelled in advance. It then builds the view through createWidgetView, which subclasses
 * override, and attaches a PickResultHandler. loadItems fills the view: this version adds a
 * shortcut folder and starts a WidgetLoadTask. The static helpers file each widget-providing
 * activity either into a category map or into the widget list, and onActivityResult turns a nested
 * picker's OK result into this activity's own result.
 */
package com.velnenor.home.homeadd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.sonyericsson.xhome.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class AddWidgetActivity extends Activity {

    protected Context context;

    protected AddWidgetView widgetView;

    /**
     * Static, so the size is resolved once per process and shared by this activity and its
     * subclasses; it is read again only while a value is not positive.
     */
    static int cellWidth;

    static int cellHeight;

    protected AsyncTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(0, 0);
        context = getApplicationContext();
        Intent intent = getIntent();

        // Example: if the launcher sends neither extra, getIntExtra yields -1 and the default
        // dimension resources are used.
        if (cellHeight <= 0 || cellWidth <= 0) {
            cellWidth = intent.getIntExtra("com.velnenor.home.homeadd.HOME_CELL_WIDTH", -1);
            cellHeight = intent.getIntExtra("com.velnenor.home.homeadd.HOME_CELL_HEIGHT", -1);

            if (cellWidth == -1 || cellHeight == -1) {
                Log.w("AddWidgetActivity", "Cell sized not provided by launcher");
                Resources res = context.getResources();
                cellWidth = res.getDimensionPixelSize(R.dimen.homeadd_default_home_cell_width);
                cellHeight = res.getDimensionPixelSize(R.dimen.homeadd_default_home_cell_height);
            }
        }

        if (cellHeight > 0 || cellWidth > 0) {
            WidgetItemInfo.setCellSize(cellWidth, cellHeight);
        }

        // Set first so that leaving through back, up or an early finish reports RESULT_CANCELED,
        // unless a pick later replaces it.
        setResult(Activity.RESULT_CANCELED, new Intent());

        widgetView = createWidgetView();
        widgetView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(widgetView);
        // Attached before the view's first layout pass, which calls this listener's onComplete
        // once the node tree exists.
        widgetView.setListener(new PickResultHandler(this));
    }

    protected AddWidgetView createWidgetView() {
        Resources res = context.getResources();
        return new AddWidgetView(context, res.getFraction(R.fraction.homeadd_grid_row_height_large,
                1, 1));
    }

    protected void loadItems(AddWidgetView view) {
        FolderInfo shortcutFolder = new FolderInfo(1,
                R.drawable.shortcutfolder, context.getResources().getString(
                        R.string.homeadd_shortcut_item_label));
        view.addFolder(shortcutFolder);

        // Kept in a field so onDestroy can cancel it if it is still running.
        loadTask = new WidgetLoadTask(this, view);
        loadTask.execute(new Object[] {
            null
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the caller receives the last result set, normally the cancelled
        // one from onCreate.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AddWidgetView.startAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AddWidgetView.resumeAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AddWidgetView.pauseAnimations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        widgetView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        widgetView.releaseResources();
        // cancel(false) does not interrupt a running background step, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so onPostExecute does not run after destruction.
        if (loadTask != null && !loadTask.isCancelled()
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
        }
    }

    /**
     * Adds the activity as a widget item unless it belongs to a category.
     */
    static void addAdvWidget(ActivityInfo info, PackageManager pm,
            Map<String, CategoryInfo> categoryMap, ArrayList<WidgetItemInfo> widgets) {
        // An activity that declares a category id is filed into that category and gets no widget
        // entry of its own.
        if (!addToCategory(info, categoryMap, pm)) {
            Bundle metaData = info.metaData;
            AdvWidgetProviderInfo providerInfo = new AdvWidgetProviderInfo();
            providerInfo.previewImage = info.icon;
            CharSequence label = info.loadLabel(pm);
            if (label != null) {
                providerInfo.label = label.toString();
            }
            providerInfo.provider = new ComponentName(info.packageName, info.name);
            WidgetItemInfo widgetInfo = new WidgetItemInfo(2, providerInfo);
            widgetInfo.spanX = metaData.getInt("com.sonyericsson.advwidget.defaultspanx", -1);
            widgetInfo.spanY = metaData.getInt("com.sonyericsson.advwidget.defaultspany", -1);
            widgets.add(widgetInfo);
        }
    }

    /**
     * Returns true when the activity has no meta-data or names no config class. Otherwise it loads
     * that class from the activity's own package code, creates an instance with the no-argument
     * constructor and calls its isAvailable(Context, ComponentName) method. Any failure on the
     * way, such as a missing package, class or method, or a result that is null or not a Boolean,
     * is logged and yields false.
     */
    boolean isConfigAvailable(ActivityInfo info) {
        boolean configAvailable = true;
        Bundle metaData = info.metaData;
        if (metaData != null) {
            String configClassName = metaData
                    .getString("com.sonyericsson.advwidget.configclass");
            if (configClassName != null) {
                try {
                    Context packageContext = context.createPackageContext(info.packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    Class<?> configClass = packageContext.getClassLoader().loadClass(
                            configClassName);
                    Object configInstance = configClass.newInstance();
                    Method isAvailableMethod = configClass.getMethod(
                            "isAvailable", Context.class,
                            ComponentName.class);
                    configAvailable = (Boolean)isAvailableMethod.invoke(configInstance,
                            packageContext, new ComponentName(info.packageName, info.name));
                } catch (Exception e) {
                    Log.w("AddWidgetActivity", "Cannot load or call Config class", e);
                    configAvailable = false;
                }
            }
        }
        return configAvailable;
    }

    /**
     * Returns true when the activity carries a category id and has been filed under it, and false
     * otherwise. Ids are lowercased before lookup and insertion, so "Weather" and "weather" end up
     * in one entry.
     */
    static boolean addToCategory(ActivityInfo info,
            Map<String, CategoryInfo> categoryMap, PackageManager pm) {
        Bundle metaData = info.metaData;
        if (metaData != null) {
            String categoryId = metaData
                    .getString("com.sonyericsson.widget.category.id");
            if (categoryId != null) {
                CategoryInfo category = categoryMap.get(categoryId.toLowerCase());
                if (category == null) {
                    category = new CategoryInfo(categoryId.toLowerCase());
                    categoryMap.put(categoryId.toLowerCase(), category);
                }

                // The first member with a resolvable label sets the title, and later labels are
                // ignored; the label id is resolved against the declaring package's resources.
                if (category.getTitle() == null) {
                    int categoryLabelResourceId = metaData.getInt(
                            "com.sonyericsson.widget.category.label",
                            0);
                    if (categoryLabelResourceId != 0) {
                        CharSequence categoryLabel = pm.getText(info.packageName,
                                categoryLabelResourceId, info.applicationInfo);
                        if (categoryLabel != null) {
                            category.setTitle(categoryLabel.toString());
                        }
                    }
                }

                // A preview id of 0 means none has been found yet. The first one found is kept
                // together with its package, because the id only has meaning inside that package.
                if (category.getPreviewResId() == 0) {
                    int previewImageResourceId = metaData.getInt(
                            "com.sonyericsson.widget.category.preview", 0);
                    if (previewImageResourceId != 0) {
                        category.setPreviewResId(previewImageResourceId);
                        category.setPreviewPackage(info.packageName);
                    }
                }
                category.addComponent(new ComponentName(info.packageName, info.name));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with an OK result is handled; any other result leaves this activity
        // open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent extras = new Intent();
                Bundle b = data.getExtras();

                int resultCode2;
                // A PICKED_TYPE of 0, which is also what an absent key reads as, counts as no
                // pick: the activity still finishes, but reports cancellation.
                if (b == null || b.getInt("com.velnenor.home.homeadd.PICKED_TYPE", 0) == 0) {
                    resultCode2 = Activity.RESULT_CANCELED;
                } else {
                    resultCode2 = Activity.RESULT_OK;
                    extras.putExtras(b);
                }
                setResult(resultCode2, extras);
                finish();
            }
        }
    }
}
