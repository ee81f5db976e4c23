/*
 * Forwards every click on the button it is set on to owner.share(), whatever dialog and button
 * index are passed.
 */
package com.sonyericsson.home.layer.appshare;

import android.content.DialogInterface;

/**
 * The share button of the dialog.
 */
final class ShareClickListener implements DialogInterface.OnClickListener {

    final AppShareDialog owner;

    ShareClickListener(AppShareDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.share();
    }
}
