// Stand-in for Facebook login (sign-in service): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
