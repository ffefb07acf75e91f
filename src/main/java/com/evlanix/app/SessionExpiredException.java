package com.evlanix.app;

/**
 * The server no longer knows the session (code 2305): the user must log in again.
 */
public class SessionExpiredException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionExpiredException() {
		super("session expired");
	}
}
