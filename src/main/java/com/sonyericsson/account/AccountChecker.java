package com.sonyericsson.account;

import android.content.Context;

/**
 * Obtain implementations through AccountCheckerFactory.create().
 */
public interface AccountChecker {
    /**
     * Checks if a Facebook account has been connected or not in any Android account.
     * @param context Context object of calling code.
     * @return true if a connected Facebook account found, false otherwise.
     */
    public boolean hasFacebookAccount(Context context);
}
