package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * An advert of the home carousel.
 */
public class News implements Serializable {
    private String subject;
    private String cover;
    private String url;

    public String getSubject() {
        return subject;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
