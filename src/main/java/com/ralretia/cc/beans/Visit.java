package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * One visit to a user's page.
 */
public class Visit implements Serializable {
    private long id;
    private long visitor_id;
    private User visitor;
    private String created_at;

    public long getId() {
        return id;
    }

    public long getVisitor_id() {
        return visitor_id;
    }

    public User getVisitor() {
        return visitor;
    }

    public String getCreated_at() {
        return created_at;
    }
}
