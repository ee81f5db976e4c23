package com.sonyericsson.account;

public final class AccountCheckerFactory {
    /**
     * Create AccountChecker instance which implements AccountChecker interface.
     * @return instance of AccountChecker.
     */
    public static AccountChecker create() {
        // Returns a new instance on every call; nothing is cached here.
        return new AccountCheckerImpl();
    }
}
