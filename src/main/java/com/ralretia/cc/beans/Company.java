package com.ralretia.cc.beans;

import java.io.Serializable;

/**
 * A company profile; list values (products, advantages, images ...) are comma-separated strings.
 */
public class Company implements Serializable {
    private long id;
    private String name;
    private String logo;
    private String province;
    private String city;
    private String address;
    private String phone;
    private String oprs;
    private String headcount;
    private String manufactures;
    private String products;
    private String product_types;
    private String industrys;
    private String product_field;
    private String advantages;
    private String material_req;
    private String description;
    private String remark;
    private String images;
    private long creator_id;
    private long like_id;
    private int visitor_count;
    private int partner_count;
    private int status_count;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getOprs() {
        return oprs;
    }

    public String getHeadcount() {
        return headcount;
    }

    public String getManufactures() {
        return manufactures;
    }

    public String getProducts() {
        return products;
    }

    public String getProduct_types() {
        return product_types;
    }

    public String getIndustrys() {
        return industrys;
    }

    public String getProduct_field() {
        return product_field;
    }

    public String getAdvantages() {
        return advantages;
    }

    public String getMaterial_req() {
        return material_req;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return remark;
    }

    public String getImages() {
        return images;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public long getLike_id() {
        return like_id;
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
