/*
 * Reports whether the device's AccountManager holds any account of one fixed type, and offers a
 * lazily created shared instance.
 */
package com.sonyericsson.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Helper with methods for checking for Facebook account.
 */
public class FacebookAccountHelper {
    private static FacebookAccountHelper sInstance;

    public static FacebookAccountHelper getInstance() {
        // Creation and return both happen under the class lock, so concurrent callers get the same
        // single instance.
        synchronized (FacebookAccountHelper.class) {
            if (sInstance == null) {
                sInstance = new FacebookAccountHelper();
            }
            return sInstance;
        }
    }

    public static boolean hasFacebookAccount(Context context) {
        // A null context throws before AccountManager is reached.
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }

        AccountManager accountManager = AccountManager.get(context);
        Account[] allAccounts = accountManager.getAccountsByType("com.sonyericsson.facebook" +
                ".account");
        // Any account of that type counts; an empty array gives false.
        if (allAccounts.length > 0) {
            return true;
        } else {
            return false;
        }
    }
}
