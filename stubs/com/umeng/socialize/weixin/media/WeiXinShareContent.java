// Stand-in for the Umeng share/login SDK (com.umeng.socialize): WeiXinShareContent, WeChat friend share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
