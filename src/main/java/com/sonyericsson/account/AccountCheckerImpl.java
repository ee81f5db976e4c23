package com.sonyericsson.account;

import android.content.Context;

final class AccountCheckerImpl implements AccountChecker {
    /**
     * Checks if a Facebook account has been connected or not in any Android account.
     * @param context Context object of calling code.
     * @return true if a connected Facebook account found, false otherwise.
     */
    @Override
    public final boolean hasFacebookAccount(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }
        // The static helper is reached through the shared instance, so the helper is created only
        // after the null check passes.
        return FacebookAccountHelper.getInstance().hasFacebookAccount(context);
    }
}
