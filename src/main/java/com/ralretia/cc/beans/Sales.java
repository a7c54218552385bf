package com.ralretia.cc.beans;

import android.text.TextUtils;

import com.ralretia.cc.utils.Utils;

import java.io.Serializable;

/**
 * Serializable data holder for a sale offer, with two text renderings of it (as Purchase).
 */
public class Sales implements Serializable {
    private String description;
    private String product_name;
    private String product_field;
    private String end_date;
    private String qty;
    private String price;
    private String advantages;
    /**
     * 1 长期供应, other values 一次性供应.
     */
    private int sales_type;
    private String remark;
    private String images;
    private String created_at;

    public String getDescription() {
        return description;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_field() {
        return product_field;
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

    public String getAdvantages() {
        return advantages;
    }

    public int getSales_type() {
        return sales_type;
    }

    public String getRemark() {
        return remark;
    }

    public String getImages() {
        return images;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Display text: description first, then each non-empty field after "<br>", supply type last.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        if (!TextUtils.isEmpty(this.description)) {
            build.append(this.description);
        }
        build.append(fields("<br>"));
        return build.toString();
    }

    /**
     * Same fields as toString, without description and "<br>".
     */
    public String toShare() {
        return fields("");
    }

    private String fields(String br) {
        StringBuilder build = new StringBuilder();
        if (!TextUtils.isEmpty(this.product_name)) {
            build.append(br).append("产品名称或型号：").append(this.product_name).append(";");
        }
        if (!TextUtils.isEmpty(this.product_field)) {
            build.append(br).append("产品应用领域：").append(this.product_field).append(";");
        }
        if (!TextUtils.isEmpty(this.end_date)) {
            build.append(br).append("预计交货时间：").append(Utils.DateTZ2Normal(this.end_date)).append(";");
        }
        if (!TextUtils.isEmpty(this.qty)) {
            build.append(br).append("数量：").append(this.qty).append(";");
        }
        if (!TextUtils.isEmpty(this.price)) {
            build.append(br).append("价格：").append(this.price).append(";");
        }
        build.append(br).append("供应方式：").append(sales_type == 1 ? "长期供应" : "一次性供应");
        return build.toString();
    }
}
