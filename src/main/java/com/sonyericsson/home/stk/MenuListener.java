package com.sonyericsson.home.stk;

import com.sonyericsson.home.data.Info;

/**
 * Listener for changes in set up menu data.
 */
public interface MenuListener {

    /**
     * The STK provider will call this when set up menu information has
     * changed.
     * 
     * @param menuInfo the new information.
     */
    void onMenuInfo(Info menuInfo);

}
