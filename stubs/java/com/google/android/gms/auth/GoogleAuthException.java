// Stand-in for Google sign-in (sign-in service): no token could be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
