// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): BaseResp, WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
