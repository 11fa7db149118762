// Stand-in for Google sign-in (sign-in service): an API a client uses (here only Plus).
package com.google.android.gms.common.api;

public final class Api {
	public interface ApiOptions {
	}
}
