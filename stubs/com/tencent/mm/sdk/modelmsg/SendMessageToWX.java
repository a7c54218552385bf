// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): SendMessageToWX, a send request.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneFavorite = 2;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
