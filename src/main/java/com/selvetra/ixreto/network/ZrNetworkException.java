package com.selvetra.ixreto.network;

/**
 * A reply whose code is neither success nor login lost; getMessage() is the server's msg.
 */
public class ZrNetworkException extends Exception {
    /**
     * The reply's code, for callers that need more than the message.
     */
    public int code;

    public ZrNetworkException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
