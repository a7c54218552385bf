// Stand-in for the Umeng share/login SDK (com.umeng.socialize): Gender of a signed-in account.
package com.umeng.socialize.bean;

public enum Gender {
    MALE, FEMALE
}
