package com.ralretia.cc.net.tools;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public class CommonTools {

    public final static String BASE_URL = System.getProperty("cc.base_url", "https://www.service.example/api");// 基地址
    /**
     * This is plain concatenation: BASE_URL has no trailing slash, so uri should start with "/".
     */
    public static String getSelectNet(String uri){
        return BASE_URL+uri;
    }

    /** 七牛上传: with the setting cc.upload_host, uploads go to that host (system DNS only); without it, to the SDK default zone. */
    public static UploadManager newUploadManager() {
        String host = System.getProperty("cc.upload_host");
        if (host == null) {
            return new UploadManager();
        }
        ServiceAddress up = new ServiceAddress(host);
        return new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
    }

}
