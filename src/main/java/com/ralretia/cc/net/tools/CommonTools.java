package com.ralretia.cc.net.tools;

public class CommonTools {

    public final static String BASE_URL = System.getProperty("cc.base_url", "https://www.service.example/api");// 基地址
    /**
     * This is plain concatenation: BASE_URL has no trailing slash, so uri should start with "/".
     */
    public static String getSelectNet(String uri){
        return BASE_URL+uri;
    }

}
