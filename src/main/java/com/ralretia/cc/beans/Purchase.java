/*
 * Holds one purchase request's fields as a serializable value and renders a readable summary of
 * them. Getters and setters store or return each field as given; toString and toShare read the
 * same subset of fields, skip those that TextUtils.isEmpty reports as null or zero-length, and
 * always end with the need-sample flag. toString puts the free-text description first and prefixes
 * entries with <br> tags, while toShare omits the description and runs entries together, each
 * ended by a semicolon.
 */
package com.ralretia.cc.beans;

import android.text.TextUtils;

import com.ralretia.cc.utils.Utils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field set alters the derived one and prevents
 * reading copies serialized before the change.
 */
public class Purchase implements Serializable {
    private long id;
    private long company_id;
    /**
     * The explicit null initialisers match the Java default, so manufactures and images, which
     * have none, also start as null.
     */
    private String description = null;
    private String modelNo = null;
    private String product_name = null;
    private String start_date = null;
    private String end_date = null;
    private String qty = null;
    private String price = null;
    /**
     * is_need_sample defaults to false, which both text builders render as 否 when it was never
     * set.
     */
    private boolean is_need_sample;
    private String advantages = null;
    private int req_type;
    private String req_province = null;
    private String req_city = null;
    private String req_oprs = null;
    private String req_headcount = null;
    private String req_advantages = null;
    private String req_manufactures = null;
    private String req_others = null;
    private int status;
    private String remark = null;
    private long creator_id;
    private String created_at = null;
    private String updated_at = null;
    /**
     * manufactures and req_manufactures are separate fields, and both summaries print each under
     * its own label, so both entries can appear together.
     */
    private String manufactures;
    private String images;

    public String getImages(){
        return images;
    }
    public void setImages(String images){
        this.images = images;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }
    public String getManufactures(){
        return this.manufactures;
    }
    public void setManufactures(String manufactures){
        this.manufactures = manufactures;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean is_need_sample() {
        return is_need_sample;
    }

    public void setIs_need_sample(boolean is_need_sample) {
        this.is_need_sample = is_need_sample;
    }

    public String getAdvantages() {
        return advantages;
    }

    public void setAdvantages(String advantages) {
        this.advantages = advantages;
    }

    public int getReq_type() {
        return req_type;
    }

    public void setReq_type(int req_type) {
        this.req_type = req_type;
    }

    public String getReq_province() {
        return req_province;
    }

    public void setReq_province(String req_province) {
        this.req_province = req_province;
    }

    public String getReq_city() {
        return req_city;
    }

    public void setReq_city(String req_city) {
        this.req_city = req_city;
    }

    public String getReq_oprs() {
        return req_oprs;
    }

    public void setReq_oprs(String req_oprs) {
        this.req_oprs = req_oprs;
    }

    public String getReq_headcount() {
        return req_headcount;
    }

    public void setReq_headcount(String req_headcount) {
        this.req_headcount = req_headcount;
    }

    public String getReq_advantages() {
        return req_advantages;
    }

    public void setReq_advantages(String req_advantages) {
        this.req_advantages = req_advantages;
    }

    public String getReq_manufactures() {
        return req_manufactures;
    }

    public void setReq_manufactures(String req_manufactures) {
        this.req_manufactures = req_manufactures;
    }

    public String getReq_others() {
        return req_others;
    }

    public void setReq_others(String req_others) {
        this.req_others = req_others;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(long creator_id) {
        this.creator_id = creator_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Builds an HTML-like summary: the description goes first with no label, then each non-empty
     * field is added in fixed order as a <br>-prefixed labelled entry ending in ';'. Because
     * TextUtils.isEmpty only skips null or zero-length text, a field holding just spaces still
     * gets its label. With every text field empty and is_need_sample false, the result is exactly
     * <br>是否需要打样：否.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        if (!TextUtils.isEmpty(this.description)) {
            build.append(this.description);
        }
        if(!TextUtils.isEmpty(this.product_name)){
            build.append("<br>产品名称或型号：").append(this.product_name).append(";");
        }
        if(!TextUtils.isEmpty(this.req_manufactures)){
            build.append("<br>加工方式：").append(this.req_manufactures).append(";");
        }
        // end_date is passed through Utils.DateTZ2Normal before being appended, while qty and the
        // other fields are appended exactly as stored.
        if(!TextUtils.isEmpty(this.end_date)){
            build.append("<br>最晚交货时间：").append(Utils.DateTZ2Normal(this.end_date)).append(";");
        }
        if(!TextUtils.isEmpty(this.qty)){
            build.append("<br>数量：").append(this.qty).append(";");
        }
        if(!TextUtils.isEmpty(this.manufactures)){
            build.append("<br>产品加工方式：").append(this.manufactures).append(";");
        }
        // The sample entry is appended unconditionally and without a trailing ';', so the result
        // is never empty and always ends with 是 or 否.
        build.append("<br>是否需要打样：").append(is_need_sample ? "是" : "否");
        return build.toString();
    }

    /**
     * Produces the same entries as toString minus the description and the <br> tags, so entries
     * sit back to back; for product_name A, qty 5, no other text and is_need_sample false it
     * yields 产品名称或型号：A;数量：5;是否需要打样：否. Labels and field order are written separately in each
     * method, so a change to one must be repeated in the other.
     */
    public String toShare(){
        StringBuilder build = new StringBuilder();

        if(!TextUtils.isEmpty(this.product_name)){
            build.append("产品名称或型号：").append(this.product_name).append(";");
        }
        if(!TextUtils.isEmpty(this.req_manufactures)){
            build.append("加工方式：").append(this.req_manufactures).append(";");
        }
        if(!TextUtils.isEmpty(this.end_date)){
            build.append("最晚交货时间：").append(Utils.DateTZ2Normal(this.end_date)).append(";");
        }
        if(!TextUtils.isEmpty(this.qty)){
            build.append("数量：").append(this.qty).append(";");
        }
        if(!TextUtils.isEmpty(this.manufactures)){
            build.append("产品加工方式：").append(this.manufactures).append(";");
        }
        build.append("是否需要打样：").append(is_need_sample ? "是" : "否");
        return build.toString();
    }
}
