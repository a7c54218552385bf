/*
 * Holds one order's data as a plain serializable value: each field has a matching getter and
 * setter that store or return it as given, with no checks or conversion. Related parties appear
 * twice, once as a numeric id and once as a nested object (or as an id string beside a user list),
 * and nothing here keeps the two forms in agreement. Non-null nested Purchase, Sales, Company,
 * User, OrderRemarks and Statuses values are written along with the order when it is serialized,
 * so their types must be Serializable as well.
 */
package com.ralretia.cc.beans;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class layout;
 * adding, removing or retyping a field changes it, and an Order serialized before the change can
 * no longer be read back.
 */
public class Order implements Serializable {
    /**
     * Primitive ids and counters read as 0 when never set, so 0 is what a reader sees for an
     * absent id, while object and String fields start as null.
     */
    private long id;
    private int type;
    private long target_id;
    /**
     * Dates and timestamps are kept as raw Strings; nothing here parses or checks their format, so
     * a malformed value is stored and returned unchanged.
     */
    private String start_date;
    private String end_date;
    private String images;

    /**
     * qty is text rather than a number, so a caller that needs to calculate with it must parse it
     * itself.
     */
    private String qty;
    private String target_date;
    private int acl;

    /**
     * Each purchase-side party is held both as an id and as an object; setPurchase_company leaves
     * purchase_company_id untouched (and likewise for the user pair), so a caller that changes one
     * must also set the other to keep them matching.
     */
    private long purchase_company_id;
    private Company purchase_company;
    private long purchase_user_id;
    private User purchase_user;
    /**
     * purchase_user_ids is one String beside the purchase_users list; its format is not
     * interpreted here, and neither value is derived from the other.
     */
    private String purchase_user_ids;
    private List<User> purchase_users;
    private String purchase_evalution;

    /**
     * The sales side mirrors the purchase side with the same unlinked id/object pairs, but it has
     * only the sales_users list and no id string to go with it.
     */
    private long sales_company_id;
    private Company sales_company;
    private long sales_user_id;
    private User sales_user;
    private List<User> sales_users;
    private String sales_evalution;

    private String req_remark;
    private int progress;
    private String progress_remark;
    private String partner_user_ids;
    private List<OrderRemarks> remarks;

    /**
     * status is a bare int while statuses is a separate object; nothing ties them together, so
     * updating only one leaves them out of step.
     */
    private int status;
    private String reject_remark;
    private String confirm_remark;

    /**
     * 采购信息
     */
    private Purchase purchase;
    /**
     * 销售信息
     */
    private Sales sales;
    /**
     * creator and creator_id form another unlinked pair: setting one does not change the other.
     */
    private User creator;
    private long creator_id;
    private String created_at;
    private String updated_at;
    private Statuses statuses;

    public Statuses getStatuses() {
        return statuses;
    }

    public void setStatuses(Statuses statuses) {
        this.statuses = statuses;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(long target_id) {
        this.target_id = target_id;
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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getTarget_date() {
        return target_date;
    }

    public void setTarget_date(String target_date) {
        this.target_date = target_date;
    }

    public int getAcl() {
        return acl;
    }

    public void setAcl(int acl) {
        this.acl = acl;
    }

    public long getPurchase_company_id() {
        return purchase_company_id;
    }

    public void setPurchase_company_id(long purchase_company_id) {
        this.purchase_company_id = purchase_company_id;
    }

    public Company getPurchase_company() {
        return purchase_company;
    }

    public void setPurchase_company(Company purchase_company) {
        this.purchase_company = purchase_company;
    }

    public long getPurchase_user_id() {
        return purchase_user_id;
    }

    public void setPurchase_user_id(long purchase_user_id) {
        this.purchase_user_id = purchase_user_id;
    }

    public User getPurchase_user() {
        return purchase_user;
    }

    public void setPurchase_user(User purchase_user) {
        this.purchase_user = purchase_user;
    }

    public String getPurchase_user_ids() {
        return purchase_user_ids;
    }

    public void setPurchase_user_ids(String purchase_user_ids) {
        this.purchase_user_ids = purchase_user_ids;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * Order; the same holds for getSales_users and getRemarks, and each returns null until a list
     * has been set.
     */
    public List<User> getPurchase_users() {
        return purchase_users;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this Order.
     */
    public void setPurchase_users(List<User> purchase_users) {
        this.purchase_users = purchase_users;
    }

    public String getPurchase_evalution() {
        return purchase_evalution;
    }

    public void setPurchase_evalution(String purchase_evalution) {
        this.purchase_evalution = purchase_evalution;
    }

    public long getSales_company_id() {
        return sales_company_id;
    }

    public void setSales_company_id(long sales_company_id) {
        this.sales_company_id = sales_company_id;
    }

    public Company getSales_company() {
        return sales_company;
    }

    public void setSales_company(Company sales_company) {
        this.sales_company = sales_company;
    }

    public long getSales_user_id() {
        return sales_user_id;
    }

    public void setSales_user_id(long sales_user_id) {
        this.sales_user_id = sales_user_id;
    }

    public User getSales_user() {
        return sales_user;
    }

    public void setSales_user(User sales_user) {
        this.sales_user = sales_user;
    }

    public List<User> getSales_users() {
        return sales_users;
    }

    public void setSales_users(List<User> sales_users) {
        this.sales_users = sales_users;
    }

    public String getSales_evalution() {
        return sales_evalution;
    }

    public void setSales_evalution(String sales_evalution) {
        this.sales_evalution = sales_evalution;
    }

    public String getReq_remark() {
        return req_remark;
    }

    public void setReq_remark(String req_remark) {
        this.req_remark = req_remark;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgress_remark() {
        return progress_remark;
    }

    public void setProgress_remark(String progress_remark) {
        this.progress_remark = progress_remark;
    }

    public String getPartner_user_ids() {
        return partner_user_ids;
    }

    public void setPartner_user_ids(String partner_user_ids) {
        this.partner_user_ids = partner_user_ids;
    }

    public List<OrderRemarks> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<OrderRemarks> remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReject_remark() {
        return reject_remark;
    }

    public void setReject_remark(String reject_remark) {
        this.reject_remark = reject_remark;
    }

    public String getConfirm_remark() {
        return confirm_remark;
    }

    public void setConfirm_remark(String confirm_remark) {
        this.confirm_remark = confirm_remark;
    }

    public Sales getSales() {
        return sales;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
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


}
