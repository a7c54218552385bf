package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * Upload token; url_prefix + "/" + key is the stored file's address.
 */
public class UploadToken implements Serializable {
    private String token;
    private String url_prefix;

    public String getToken() {
        return token;
    }

    public String getUrl_prefix() {
        return url_prefix;
    }
}
