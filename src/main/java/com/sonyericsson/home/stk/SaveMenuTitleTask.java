/*
 * Saves a Set Up Menu title to the store's shared preferences on a background thread. Back on the
 * main thread, it hands a NotifyListenersTask to the owning store, so the callback and the menu
 * listeners run only after the store has initialized.
 */
package com.sonyericsson.home.stk;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Asynchronous task to store the Set Up Menu title in shared preferences.
 */
final class SaveMenuTitleTask extends AsyncTask<String, Void, String> {

    final SetUpMenuStore owner;

    final Runnable callback;

    SaveMenuTitleTask(SetUpMenuStore parent, Runnable callback) {
        this.owner = parent;
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(String... params) {
        String menuTitle = params[0];
        SharedPreferences settings =
                owner.context.getSharedPreferences("stk_preferences", 0);
        // commit() blocks until the write ends, so the notification in onPostExecute comes after a
        // finished save.
        settings.edit().putString("stk_preference_set_up_menu_title", menuTitle).commit();
        return menuTitle;
    }

    @Override
    protected final void onPostExecute(String result) {
        owner.runWhenInitialized(new NotifyListenersTask(this));
    }

}
