package com.sonyericsson.home.layer.market;

/**
 * Exception indicating the marketing server responded with a non-zero status.
 */
public final class ServerStatusException extends Exception {

    private static final long serialVersionUID = -3581934289297550366L;

    /**
     * The status code.
     */
    public final int statusCode;
    /**
     * The server's message text. super() gets no message, so getMessage() returns null and this
     * field carries the text.
     */
    public final String statusMessage;
    
    /**
     * The constructor.
     * @param code the server's status code
     * @param message the server's status message
     */
    public ServerStatusException(final int code, final String message) {
        super();
        statusCode = code;
        statusMessage = message;
    }
}
