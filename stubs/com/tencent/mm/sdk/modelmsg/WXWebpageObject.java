// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WXWebpageObject, a shared link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
