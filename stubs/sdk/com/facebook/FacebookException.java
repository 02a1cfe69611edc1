// Stand-in for the Facebook SDK: the error a login can end in.
package com.facebook;

/**
 * Has no message or cause constructors, unlike the SDK's FacebookException.
 */
public class FacebookException extends RuntimeException {
}
