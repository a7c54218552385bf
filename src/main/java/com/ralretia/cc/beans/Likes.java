package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A collection: type 1 company, 2 user, 5 status; target_id is the collected item.
 */
public class Likes implements Serializable {
    private long id;
    private int type;
    private long target_id;
    private long user_id;
    private User creator;
    private User user;
    private Company company;
    private Statuses statuses;
    private String created_at;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTarget_id() {
        return target_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public User getCreator() {
        return creator;
    }

    public User getUser() {
        return user;
    }

    public Company getCompany() {
        return company;
    }

    public Statuses getStatuses() {
        return statuses;
    }

    public String getCreated_at() {
        return created_at;
    }
}
