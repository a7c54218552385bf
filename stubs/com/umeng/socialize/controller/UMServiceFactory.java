// Stand-in for the Umeng share/login SDK (com.umeng.socialize): UMServiceFactory, gives a service.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
