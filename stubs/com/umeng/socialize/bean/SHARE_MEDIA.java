// Stand-in for the Umeng share/login SDK (com.umeng.socialize): SHARE_MEDIA, the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession"), WEIXIN_CIRCLE("wxtimeline"), QQ("qq"), QZONE("qzone"),
    DOUBAN("douban"), TWITTER("twitter"), INSTAGRAM("instagram");

    private final String keyword;

    SHARE_MEDIA(String keyword) {
        this.keyword = keyword;
    }

    /** The platform keyword, e.g. "qq", "wxsession" (also an account's platform). */
    @Override
    public String toString() {
        return keyword;
    }
}
