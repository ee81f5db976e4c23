package com.sonyericsson.home;

import android.os.Bundle;

/**
 * Dialog result callback.
 */
public interface DialogResultListener {

    /**
     * Implement for dialog close.
     */
    void onCancelled();

    /**
     * Dialog close with result.
     *
     * @param data Dialog result extras.
     */
    void onResult(Bundle data);
}
