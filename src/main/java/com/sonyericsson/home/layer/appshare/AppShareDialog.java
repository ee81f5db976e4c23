/*
 * Builds the share dialog in code, with a comment field above a link line. createDialog must run
 * before prepareDialog because it creates the views that prepareDialog and share use;
 * prepareDialog then fills the dialog for each drop. One AppShareDialogListener passes the
 * dialog's show and dismiss events to the DialogListener, and the positive button gets a
 * ShareClickListener that holds this object.
 */
package com.sonyericsson.home.layer.appshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.home.layer.customize.DialogListener;
import com.sonyericsson.home.layer.share.FacebookShareWrapper;
import com.sonyericsson.home.layer.share.ShareWrapperFactory;
import com.sonyericsson.xhome.R;

/**
 * The dialog that shares an application with a comment, for an item dropped on the
 * {@link AppShareLayer}. The activity creates it once and prepares it with the bundle of each
 * drop. Below the comment it offers the package's market link when the marketing server says the
 * package is available there (MarketLinkTask).
 */
public final class AppShareDialog {

    final Activity activity;

    /**
     * Read by AppShareDialogListener on every show and dismiss; null after destroy.
     */
    DialogListener listener;

    EditText commentView;

    /**
     * The market link of the package, shown when the marketing server says it is available.
     */
    TextView linkView;

    /**
     * The package of the last prepared drop.
     */
    String packageName;

    /**
     * @param activity The activity that owns the dialog.
     */
    public AppShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param listener Told when the dialog is shown and dismissed.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public Dialog createDialog() {
        commentView = new EditText(activity);
        commentView.setHint(R.string.home_app_share_comment_hint_txt);
        linkView = new TextView(activity);
        // Turns web addresses in the link text into clickable links.
        linkView.setAutoLinkMask(Linkify.WEB_URLS);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(commentView);
        content.addView(linkView);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.home_app_share_txt)
                .setView(content)
                .setPositiveButton(R.string.home_app_share_txt, new ShareClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        AppShareDialogListener tracker = new AppShareDialogListener(this);
        dialog.setOnShowListener(tracker);
        dialog.setOnDismissListener(tracker);
        return dialog;
    }

    /**
     * Fills the dialog for one dropped item.
     *
     * @param dialog The dialog made by createDialog.
     * @param args The bundle of the drop: {@link AppShareLayer#KEY_PACKAGE_NAME} and
     *        {@link AppShareLayer#KEY_LABEL}.
     */
    public void prepareDialog(Dialog dialog, Bundle args) {
        packageName = args.getString(AppShareLayer.KEY_PACKAGE_NAME);
        String label = args.getString(AppShareLayer.KEY_LABEL);
        // A null or empty label leaves the title as it was, which is the last non-empty label or
        // the default title.
        if (label != null && label.length() > 0) {
            dialog.setTitle(label);
        }
        // Cleared on every drop, so text and a link from the previous item never carry over.
        commentView.setText("");
        linkView.setVisibility(View.GONE);
        if (packageName != null) {
            // No lookup starts without a package, so the link stays hidden.
            new MarketLinkTask(this, packageName).execute();
        }
    }

    /**
     * Sends the package with the typed comment to the sharing service.
     */
    void share() {
        FacebookShareWrapper wrapper = ShareWrapperFactory.getInstance(
                activity.getApplicationContext());
        // Nothing is sent when the sharing service is unavailable or no drop has been prepared.
        if (wrapper != null && packageName != null) {
            wrapper.share(packageName, commentView.getText().toString());
        }
    }

    public void destroy() {
        // Only the listener is dropped, so later show and dismiss events are no longer passed on.
        listener = null;
    }
}
