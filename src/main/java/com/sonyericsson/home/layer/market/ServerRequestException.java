/*
 * Checked exception wrapping any failure of a server request; the inner exception is kept in its
 * own field and reported through getMessage.
 */
package com.sonyericsson.home.layer.market;

/**
 * Exception indicating something went wrong during the server request.
 */
public final class ServerRequestException extends Exception {

    private static final long serialVersionUID = -4690529470533302591L;

    private final Exception cause;

    public ServerRequestException(final Exception innerException) {
        super();
        this.cause = innerException;
    }

    @Override
    public String getMessage() {
        // Combines the inner exception's class name and message, so it needs a non-null inner
        // exception.
        return "ServerMethodException - inner exception: " + cause.getClass().getName() + ", msg="
                + cause.getMessage();
    }
}
