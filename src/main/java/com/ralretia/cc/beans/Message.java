package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A chat message: type is "text", "image" or "order"; user_id and friend_id are the two sides.
 */
public class Message implements Serializable {
    private long id;
    private String type;
    private long user_id;
    private long friend_id;
    private User sender;
    private User friend;
    private String content;
    private String image;
    private long order_id;
    private String created_at;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public User getSender() {
        return sender;
    }

    public User getFriend() {
        return friend;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getOrder_id() {
        return order_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
