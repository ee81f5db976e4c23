/*
 * Lists shortcut sources or launchable applications for the folder passed as the "folder" extra,
 * using the small row height. For the shortcut folder, it titles the screen, adds an applications
 * folder tile and queries ACTION_CREATE_SHORTCUT. For the applications folder, it queries
 * ACTION_MAIN activities in the launcher category. ShortcutQueryTask runs the query with fetch
 * type 1 or 2 to match the folder.
 */
package com.velnenor.home.homeadd;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

/**
 * Activity that displays shortcuts.
 */
public class ShortcutActivity extends AddWidgetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final AddWidgetView createWidgetView() {
        Resources res = context.getResources();
        return new AddWidgetView(context, res.getFraction(
                R.fraction.homeadd_grid_row_height_small, 1, 1));
    }

    @Override
    protected final void loadItems(AddWidgetView view) {
        int fetchType = 0;
        Intent intent = null;

        Intent i = this.getIntent();
        HomeScreenSettings.configureUpButton(this, i);

        Bundle extras = i.getExtras();
        if (extras == null) {
            // Finishes without setting a result here, so the caller receives the RESULT_CANCELED
            // set in AddWidgetActivity.onCreate.
            finish();
            return;
        }
        FolderInfo folderInfo = extras.getParcelable("folder");
        if (folderInfo == null) {
            finish();
            return;
        }
        if (folderInfo.getType() == 1) {
            this.setTitle(R.string.homeadd_shortcut_title);

            FolderInfo applicationFolder = new FolderInfo(2,
                    R.drawable.appfolder,
                    context.getResources()
                            .getString(R.string.homeadd_applications_item_label));

            intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            // The applications folder tile is added before the query starts, ahead of any query
            // results.
            view.addFolder(applicationFolder);
            fetchType = 1;
        } else if (folderInfo.getType() == 2) {
            this.setTitle(R.string.homeadd_applications_title);
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            fetchType = 2;
        } else {
            finish();
            return;
        }
        loadTask = new ShortcutQueryTask(this, fetchType, view);
        loadTask.execute(intent);
    }
}
