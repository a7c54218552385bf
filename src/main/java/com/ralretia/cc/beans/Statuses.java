package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A status: type 1 plain, 2 purchase, 3 sale, 4 company info; status is its trade state (0-3).
 */
public class Statuses implements Serializable {
    private int id;
    private int type;
    private int status;
    private long user_id;
    private User user;
    private long company_id;
    private Company company;
    private String title;
    private String content;
    private String images;
    private int like_id;
    private long order_id;
    private Order order;
    private Purchase purchase;
    private Sales sales;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    public User getUser() {
        return user;
    }

    public long getCompany_id() {
        return company_id;
    }

    public Company getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public Order getOrder() {
        return order;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public Sales getSales() {
        return sales;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
