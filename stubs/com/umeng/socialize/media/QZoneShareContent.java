// Stand-in for the Umeng share/login SDK (com.umeng.socialize): QZoneShareContent, QZone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
