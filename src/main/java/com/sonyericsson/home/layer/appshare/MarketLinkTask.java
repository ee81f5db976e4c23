/*
 * Checks off the main thread whether packageName can be linked on the market, then shows the link
 * in the owner's dialog. doInBackground builds the URL on a worker thread and returns null when
 * the server request fails. onPostExecute then runs on the UI thread and writes to owner.linkView
 * only if the dialog still holds the same package.
 */
package com.sonyericsson.home.layer.appshare;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.sonyericsson.home.layer.market.MarketAvailabilityChecker;
import com.sonyericsson.home.layer.market.MarketLinkBuilder;
import com.sonyericsson.home.layer.market.ServerRequestException;
import com.sonyericsson.util.ErrorLog;

/**
 * Asks the marketing server, off the main thread, whether the shared package is on the market
 * for this operator, and shows the market link in the share dialog if it is. A failed request is
 * logged and no link is offered.
 */
final class MarketLinkTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "AppShareDialog";

    /**
     * Read again in onPostExecute, so the dialog's packageName at that moment decides whether the
     * result still applies.
     */
    final AppShareDialog owner;

    final String packageName;

    private final Context context;

    MarketLinkTask(AppShareDialog owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
        // Read here on the thread that creates the task, so owner.activity must already be set.
        this.context = owner.activity.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // A new checker and builder are made for each task run.
            return new MarketLinkBuilder(new MarketAvailabilityChecker(context))
                    .buildMarketUrl(packageName);
        } catch (ServerRequestException e) {
            ErrorLog.logError(TAG, e.getMessage());
            // Returning null makes onPostExecute leave the link hidden.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        // A later drop may have prepared the dialog for another package meanwhile.
        if (url != null && packageName.equals(owner.packageName)) {
            owner.linkView.setText(url);
            owner.linkView.setVisibility(View.VISIBLE);
        }
    }
}
