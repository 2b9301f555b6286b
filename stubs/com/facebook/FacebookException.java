// Stand-in for the Facebook sign-in SDK (not rebuilt here): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
