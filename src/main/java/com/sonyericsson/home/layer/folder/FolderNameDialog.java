/*
 * Dialog with a single text field for naming a folder. show fills the field with the given name,
 * or with the first default name when the given name is null, then selects all the text and
 * displays the dialog. Each edit reports the new text to the listener. Done sends the text in a
 * Bundle under result_folder_name, and the Cancel button or cancelling the dialog calls onCancel.
 * When the dialog stops, the listener gets onDismissed.
 */
package com.sonyericsson.home.layer.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sonyericsson.xhome.R;

public final class FolderNameDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {
    private String currentName;
    private String defaultName;
    private EditText editText;
    private FolderNameDialogListener listener;

    public FolderNameDialog(Context context) {
        super(context);
        setIcon(0);
        // -1 and -2 are DialogInterface's positive and negative button ids, and onClick switches
        // on the same values.
        addButton(-1, R.string.gui_done_txt, this);
        addButton(-2, R.string.gui_cancel_txt, this);
        this.editText = new EditText(context);
        this.editText.setInputType(16385);
        this.editText.addTextChangedListener(this);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.folder_dialog_view_spacing);
        // Spacing is added on the left, top and right sides, with none at the bottom.
        setView(this.editText, margin, margin, margin, 0);
        // Only the first entry of the default-name array is used.
        this.defaultName = context.getResources().getStringArray(R.array.home_folder_name_default_txt)[0];
        getWindow().setSoftInputMode(4);
    }

    private void addButton(int whichButton, int textResId, DialogInterface.OnClickListener onClickListener) {
        setButton(whichButton, getContext().getResources().getString(textResId), onClickListener);
    }

    public final void show(int titleResId, String groupName) {
        setTitle(titleResId);
        if (groupName != null) {
            // The text watcher is already attached, so this setText reports the initial name to
            // the listener through onTextChanged before the dialog shows.
            this.editText.setText(groupName);
        } else {
            this.editText.setText(this.defaultName);
        }
        this.currentName = this.editText.getText().toString();
        // With all the text selected, typing replaces the prefilled name.
        this.editText.selectAll();
        show();
    }

    public final void setListener(FolderNameDialogListener l) {
        this.listener = l;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void cancel() {
        // The superclass cancel runs first, and the listener is told afterwards.
        super.cancel();
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -2:
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                dialog.dismiss();
                break;
            case -1:
                Bundle bundle = new Bundle();
                // The text is read from the field when Done is clicked, not taken from
                // currentName.
                bundle.putString("result_folder_name", this.editText.getText().toString());
                if (this.listener != null) {
                    this.listener.onConfirmed(bundle);
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected final void onStop() {
        // Every dismissal ends here, so onDismissed comes after onConfirmed or onCancel.
        super.onStop();
        if (this.listener != null) {
            this.listener.onDismissed(this);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.currentName = s.toString();
        if (this.listener != null) {
            this.listener.onNameChanged(this.currentName);
        }
    }
}
