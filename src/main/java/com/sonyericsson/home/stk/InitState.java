package com.sonyericsson.home.stk;

/**
 * SetUpMenuStore initialization states
 */
enum InitState {
    /**
     * InitTask sets INITIALIZED and nothing resets it, so the state only moves forward.
     */
    UNINITIALIZED, INITIALIZED;
}
