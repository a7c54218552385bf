// Stand-in for the Umeng share/login SDK (com.umeng.socialize): QQShareContent, QQ share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
