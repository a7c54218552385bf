// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WXMediaMessage, the message sent to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
