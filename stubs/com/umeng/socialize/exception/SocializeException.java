// Stand-in for the Umeng share/login SDK (com.umeng.socialize): SocializeException, an auth error.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
