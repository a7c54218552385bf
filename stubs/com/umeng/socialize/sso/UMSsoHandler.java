// Stand-in for the Umeng share/login SDK (com.umeng.socialize): UMSsoHandler, a platform handler.
package com.umeng.socialize.sso;

public class UMSsoHandler {
    /** Registers the platform; the stand-in serves every platform without it. */
    public void addToSocialSDK() {
    }
}
