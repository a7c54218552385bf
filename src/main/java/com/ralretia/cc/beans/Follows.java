package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A user's follow preferences; industrys is comma-separated.
 */
public class Follows implements Serializable {
    private String industrys;
    private String province;
    private String city;

    public String getIndustrys() {
        return industrys;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
