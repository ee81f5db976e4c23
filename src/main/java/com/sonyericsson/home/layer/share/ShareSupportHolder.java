package com.sonyericsson.home.layer.share;

import com.sonyericsson.account.AccountChecker;
import com.sonyericsson.account.AccountCheckerFactory;

/**
 * Provider/holder for external dependencies.
 */
public final class ShareSupportHolder {

    private static AccountChecker sSharingSupport;

    /**
     * Get the AccountChecker to use either from factory or holder.
     * @return the AccountChecker to use.
     */
    public static AccountChecker getSharingSupport() {
        // A held checker takes priority. Otherwise the factory is asked on every call, because its
        // result is not stored.
        return sSharingSupport != null ? sSharingSupport : AccountCheckerFactory.create();
    }
}
