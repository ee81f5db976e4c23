/*
 * Shows the widgets of one category, which arrives as a Parcelable "category" extra. loadItems
 * sets the window title to the category title and runs a CategoryLoadTask over the category's
 * component names. Without extras or without the category, it finishes with RESULT_CANCELED and
 * the launching intent. Everything else is inherited from AddWidgetActivity.
 */
package com.velnenor.home.homeadd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.xhome.R;

public class CategoryActivity extends AddWidgetActivity {

    final String tag = CategoryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final AddWidgetView createWidgetView() {
        Resources res = context.getResources();
        return new AddWidgetView(context, res.getFraction(R.fraction.homeadd_grid_row_height_large,
                1, 1));
    }

    @Override
    protected final void loadItems(AddWidgetView view) {
        Intent intent = this.getIntent();
        HomeScreenSettings.configureUpButton(this, intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            CategoryInfo category = extras.getParcelable("category");
            if (category != null) {
                ComponentName[] components = category.getComponents();
                this.setTitle(category.getTitle());
                loadTask = new CategoryLoadTask(this);
                // The cast passes the component array itself as the task's varargs, so there is
                // one parameter per component.
                loadTask.execute((Object[]) components);
            } else {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        } else {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    }
}
