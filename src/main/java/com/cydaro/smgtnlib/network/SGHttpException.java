/*
 * A checked exception for HTTP failures. It keeps the message in msg and an optional status code
 * in statusCode, which stays -1 when no code is given.
 */
package com.cydaro.smgtnlib.network;

public class SGHttpException extends Exception {
	private static final long serialVersionUID = -5583177630306114105L;
	public int statusCode = -1;
    public String msg = "";

    /**
     * This constructor leaves msg as "" instead of taking the cause's message.
     */
    public SGHttpException(Exception cause) {
        super(cause);
    }

    public SGHttpException(String message) {
        super(message);
        this.msg = message;
    }

    public SGHttpException(String message, int code) {
        super(message);
        this.msg = message;
        this.statusCode = code;
    }

    public SGHttpException(String message, Exception cause) {
        super(message, cause);
        this.msg = message;
    }

    public SGHttpException(String message, Exception cause,
                           int code) {
        super(message, cause);
        this.msg = message;
        this.statusCode = code;
    }

	public int getStatusCode() {
		return statusCode;
	}

	public String getMsg() {
		return msg;
	}
    
}
