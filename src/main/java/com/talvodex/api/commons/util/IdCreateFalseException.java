package com.talvodex.api.commons.util;

/**
 * Unchecked exception, so callers need not declare it; its four constructors pass message and
 * cause straight to RuntimeException.
 */
public class IdCreateFalseException extends RuntimeException {

	private static final long serialVersionUID = 121321343545426426L;

	public IdCreateFalseException() {

	}

	public IdCreateFalseException(String message) {
		super(message);
	}

	public IdCreateFalseException(String message, Throwable cause) {
		super(message, cause);
	}

	public IdCreateFalseException(Throwable cause) {
		super(cause);
	}
}
