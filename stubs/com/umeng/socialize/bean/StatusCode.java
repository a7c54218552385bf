// Stand-in for the Umeng share/login SDK (com.umeng.socialize): StatusCode, the success code.
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
}
