/*
 * Exception with a fixed code and message. Callers can catch the type or compare getErrorCode with
 * MDKError.CLIENT_VERSION.
 */
package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

/**
 * The installed client is missing or too old for the game SDK. Its code is 40212, the code
 * MDKMomo reports it with.
 */
public class MDKSupportException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKSupportException() {
		super(MDKError.CLIENT_VERSION, "客户端版本过低或未安装");
	}
}
