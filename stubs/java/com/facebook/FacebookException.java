/*
 * Stand-in for the Facebook SDK (com.facebook), which is not served here: only the members this
 * project calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
