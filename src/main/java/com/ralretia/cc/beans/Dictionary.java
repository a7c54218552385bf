package com.ralretia.cc.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A dictionary entry; cities holds the second level of a region.
 */
public class Dictionary implements Serializable {
    private String name;
    private List<Dictionary> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Dictionary> getCities() {
        return cities;
    }
}
