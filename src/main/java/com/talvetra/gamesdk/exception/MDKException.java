/*
 * Checked exception that carries an integer error code next to the usual message and cause. The
 * code is read back through getErrorCode.
 */
package com.talvetra.gamesdk.exception;

/**
 * SDK error with a numeric code (401xx/402xx/30xxx from the server or the client). The
 * constructors without a code use 0.
 */
public class MDKException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode = 0;

	public MDKException() {
		super();
	}

	/**
	 * Wrapping a cause keeps code 0. As in Exception, the message becomes the cause's toString.
	 */
	public MDKException(Throwable cause) {
		super(cause);
	}

	public MDKException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public MDKException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
