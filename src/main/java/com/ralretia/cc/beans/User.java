package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A user as the server sends it; token is set only on login/register replies.
 */
public class User implements Serializable {
    private long id;
    private String token;
    private String name;
    private String sex;
    private String avatar;
    private String department;
    private String phonenumber;
    private String contact;
    private boolean share_contact;
    private long company_id;
    private Company company;
    private long like_id;
    private int visitor_count;
    private int partner_count;
    private int status_count;

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDepartment() {
        return department;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getContact() {
        return contact;
    }

    public boolean isShare_contact() {
        return share_contact;
    }

    public long getCompany_id() {
        return company_id;
    }

    public Company getCompany() {
        return company;
    }

    public long getLike_id() {
        return like_id;
    }

    public void setLike_id(long like_id) {
        this.like_id = like_id;
    }

    public int getVisitor_count() {
        return visitor_count;
    }

    public int getPartner_count() {
        return partner_count;
    }

    public int getStatus_count() {
        return status_count;
    }
}
