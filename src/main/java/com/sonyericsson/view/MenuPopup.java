/*
 * The popup operations ButtonMenu uses, implemented by DropdownPopup.
 */
package com.sonyericsson.view;

import android.widget.ListAdapter;

public interface MenuPopup {

    void setAdapter(ListAdapter adapter);

    void dismiss();

    boolean isShowing();

    void show();

}
