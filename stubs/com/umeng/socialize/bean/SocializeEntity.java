// Stand-in for the Umeng share/login SDK (com.umeng.socialize): SocializeEntity, passed to share callbacks.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
