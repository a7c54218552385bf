package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * One remark line of an order's progress.
 */
public class OrderRemarks implements Serializable {
    private User creator;
    private String remark;
    private String created_at;

    public User getCreator() {
        return creator;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }
}
