/*
 * Shows one company's profile fields, photos and a short list of its orders, all fetched by the
 * company's id. updateNet(Bundle) takes the id from the bundle, or from a serialized Company in it
 * when no id is given, then clears the held company and requests it again from the server. The
 * reply is parsed with Gson and written into the injected text views by updateCompanyInfo. That
 * method also starts the orders request while no orders are held, and each order returned is added
 * to order_layout as its own view. initData calls updateCompanyInfo as well, so the views are
 * filled whether the server reply or view creation comes first.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineOrder;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class CompanyDynamicDocumentFragment extends BaseFragment {
    @ViewInject(R.id.company_name)
    private DefineTextView company_name;
    @ViewInject(R.id.company_address)
    private DefineTextView company_address;
    @ViewInject(R.id.company_phone)
    private DefineTextView company_phone;
    @ViewInject(R.id.company_oprs)
    private DefineTextView company_oprs;
    @ViewInject(R.id.company_headcount)
    private DefineTextView company_headcount;
    @ViewInject(R.id.company_manufactures)
    private DefineTextView company_manufactures;
    @ViewInject(R.id.company_products)
    private DefineTextView company_products;
    @ViewInject(R.id.company_product_types)
    private DefineTextView company_product_types;
    @ViewInject(R.id.company_industrys)
    private DefineTextView company_industrys;
    @ViewInject(R.id.company_product_applications)
    private DefineTextView company_product_applications;
    @ViewInject(R.id.company_advantages)
    private DefineTextView company_advantages;
    @ViewInject(R.id.company_raw_material_demand)
    private DefineTextView company_raw_material_demand;
    @ViewInject(R.id.company_description)
    private DefineTextView company_description;
    @ViewInject(R.id.company_remark)
    private DefineTextView company_remark;
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;
    @ViewInject(R.id.order_layout)
    private LinearLayout order_layout;
    /**
     * Cleared on each updateNet(Bundle), so the views are filled only from a server reply and
     * never from the Company passed in the bundle.
     */
    private Company company;
    /**
     * Orders behind the views in order_layout; whether it is empty decides if updateCompanyInfo
     * requests orders.
     */
    private List<Order> orderList = new ArrayList<>();
    /**
     * -1 means no company id has been read yet; initData uses this to decide whether to replay the
     * saved arguments.
     */
    private long company_id =-1;
    @Override
    public void updateNet() {
        super.updateNet();
    }

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        // The first bundle is kept as the arguments, which a page restored by a pager gets back
        // without this call.
        if (getArguments() == null) setArguments(bundle);
        // An explicit company_id wins, and the serialized Company supplies only its id when
        // company_id is absent; e.g. a bundle holding just a Company with id 7 gives company_id 7.
        company_id = bundle.getLong("company_id",-1l);
        company = (Company) bundle.getSerializable("company");
        if (company_id == -1l && company != null)
        {
            company_id = company.getId();
        }
        company = null;
        getCompanyInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_dynamic_document, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Only the fields that can hold long text get a fixed count of 100 lines; name, phone,
        // headcount and industry keep their layout setting.
        company_description.setLines(100);
        company_remark.setLines(100);
        company_address.setLines(100);
        company_oprs.setLines(100);
        company_manufactures.setLines(100);
        company_products.setLines(100);
        company_product_types.setLines(100);
        company_product_applications.setLines(100);
        company_advantages.setLines(100);
        company_raw_material_demand.setLines(100);
        // When company_id is still -1 but arguments were saved, updateNet is replayed from them to
        // set the id and start the request.
        if (company_id == -1l && getArguments() != null) updateNet(getArguments());
        // Fills the views when the company reply arrived before the views were injected.
        updateCompanyInfo();
    }

    @Override
    protected void initListener() {
        super.initListener();

    }

    private void updateCompanyInfo() {
        // company_name also serves as a check that the views are injected; a reply that arrives
        // before onCreateView is skipped here and shown later from initData.
        if (company != null && company_name != null) {
            company_name.setContent(company.getName());
            // Province, city and street are joined with no separator.
            company_address.setContent(company.getProvince() + company.getCity() + company.getAddress());
            company_phone.setContent(company.getPhone());
            company_oprs.setContent(company.getOprs());
            company_headcount.setContent(company.getHeadcount());
            company_manufactures.setContent(company.getManufactures());
            company_products.setContent(company.getProducts());
            company_product_types.setContent(company.getProduct_types());
            company_industrys.setContent(company.getIndustrys());
            company_product_applications.setContent(company.getProduct_field());
            company_advantages.setContent(company.getAdvantages());
            company_raw_material_demand.setContent(company.getMaterial_req());
            company_description.setContent(company.getDescription());
            company_remark.setContent(company.getRemark());
            photo_container.setPathStrings(company.getImages());
            // Asks only while no orders are held; an empty server result keeps the list empty, so
            // the next company update asks again.
            if (orderList.isEmpty()) {
                getOrders();
            }
        }
    }

    private void getCompanyInfo() {
        RequestManager.getParseClass("/company/" + company_id, "company", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                company = new Gson().fromJson(dataBean.toString(), Company.class);
                updateCompanyInfo();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                // Transport failures get a generic message, while onError shows the server's own
                // text.
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Builds the query from the id, e.g. company 7 gives
     * /orders?company_id=7&status=2&pagesize=10.
     */
    private void getOrders() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/orders");
        urlBuilder.append("?company_id=").append(company_id);
        urlBuilder.append("&status=2");
        urlBuilder.append("&pagesize=10");
        // Emptied before the request is sent; a successful reply then replaces the list with the
        // parsed one.
        orderList.clear();
        RequestManager.getParseClass(urlBuilder.toString(), "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                orderList = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Order>>() {
                }.getType());
                // Each parsed order becomes a DefineOrder view that gets the order plus this
                // company's id and is appended to order_layout.
                for (Order order : orderList) {
                    DefineOrder orderView = new DefineOrder(activity);
                    orderView.setCompanyOrder(order, company_id);
                    order_layout.addView(orderView);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity, errorMsg);
            }
        });
    }
}
