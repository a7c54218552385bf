/*
 * Shows the progress of one trade order: quantity, period, both parties' evaluations, status, and
 * the counterpart company and person. The order comes from the bundle given to updateNet, or from
 * the fragment arguments if none was given. If the order already holds a purchase or sales record,
 * the views are filled at once. Otherwise the full order is fetched from the server by id and the
 * views are filled when it arrives. Whichever of purchase or sales is set decides which side's
 * company and user appear in each field.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Title: TransOkOrderProgressFragment
 * @Description： 交易进度界面
 */
public class TransOkOrderProgressFragment extends BaseFragment {

    @ViewInject(R.id.avatar)
    private ImageView avatar;

    @ViewInject(R.id.order_num)
    private DefineTextView order_num;

    @ViewInject(R.id.order_circle)
    private DefineTextView order_circle;

    @ViewInject(R.id.first_party_evaluate)
    private DefineTextView first_party_evaluate;

    @ViewInject(R.id.second_party_evaluate)
    private DefineTextView second_party_evaluate;

    @ViewInject(R.id.progress_setting)
    private DefineTextView progress_setting;

    @ViewInject(R.id.dynamic_time)
    private TextView dynamic_time;

    @ViewInject(R.id.company_name)
    private DefineTextView company_name;

    @ViewInject(R.id.release_company_name)
    private TextView release_company_name;

    @ViewInject(R.id.status_release_people)
    private TextView status_release_people;

    @ViewInject(R.id.release_department)
    private TextView release_department;

    private Bundle bundle;
    private Order order;
    private Purchase purchase;
    /**
     * This fragment sets at most one of purchase and sales; updateInfo checks purchase first.
     */
    private Sales sales;
    /**
     * The company shown in company_name is the sales company when there is a purchase, and the
     * purchase company when there are sales.
     */
    private Company company;
    private User user;


    /**
     * Keeps the last non-null bundle, and a null argument leaves the previous one in place.
     * initData reads it, so this must run before the fragment is created. It is also kept as the
     * arguments, which a page restored by the pager gets back without this call.
     */
    @Override
    public void updateNet(Bundle args) {
        super.updateNet(args);
        if (args != null) {
            bundle = args;
            setArguments(args);
        }
    }

    @Override
    public void updateNet() {
        super.updateNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the annotated view fields to this layout; until this runs they are null.
        view = inflater.inflate(R.layout.fragment_trans_ok_order_progress, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        //通过传递过来的值来处理初始数据
        if (bundle == null) bundle = getArguments();
        order = (Order) bundle.getSerializable("order");
        if (order.getPurchase() != null) {
            purchase = order.getPurchase();
            company = order.getSales_company();
            updateInfo();
        } else if (order.getSales() != null) {
            sales = order.getSales();
            company = order.getPurchase_company();
            updateInfo();
        } else {
            //传递的Order数据中没有采购或销售信息则需要自己请求数据
            getOrderDetail(order.getId());
        }
    }

    private void updateInfo() {
        // Both the relative time and the period are taken from the order's created_at.
        dynamic_time.setText(Utils.getHandleTime(order.getCreated_at()));
        order_num.setContent(order.getQty());
        // The period runs from the creation date to the end date, each reformatted with the
        // year-month-day pattern and joined with " - ".
        order_circle.setContent(
                Utils.DateTZ2Normal(order.getCreated_at(), "yyyy年MM月dd日") + " - " + Utils.DateTZ2Normal(order.getEnd_date(), "yyyy年MM月dd日"));
        first_party_evaluate.setContent(order.getPurchase_evalution());
        second_party_evaluate.setContent(order.getSales_evalution());
        //3-已完成
        if (order.getStatus() == 3) {
            progress_setting.setContent("已完成");
        } else {
            progress_setting.setContent("进行中");
        }

        // With a purchase, the flag shows the supplier label and the company field shows the sales
        // company, while the release fields show the purchase side's company and user. With sales,
        // the sides are swapped.
        if (purchase != null) {
            company_name.setFlag("供应商");
            user = order.getPurchase_user();
            release_company_name.setText(order.getPurchase_company().getName());
        } else if (sales != null) {
            company_name.setFlag("采购商");
            user = order.getSales_user();
            release_company_name.setText(order.getSales_company().getName());
        }
        company_name.setContent(company.getName());
        // If the chosen user is null, the avatar, name and department are left as they are.
        // Otherwise the placeholder image is shown until the avatar loads.
        if (user != null) {
            Glide.with(activity).load(user.getAvatar()).placeholder(R.mipmap.folder_img_default).into(avatar);
            status_release_people.setText(user.getName());
            release_department.setText(user.getDepartment());
        }
    }

    /**
     * Fetches /orders/{id} (order 15 gives /orders/15), replaces order, and takes the same
     * purchase-or-sales branch as initData. An order with neither record only shows an error toast
     * and leaves the views unfilled. The dialog is dismissed in all three callbacks.
     */
    private void getOrderDetail(long orderid) {
        showDialog("数据请求中...");
        RequestManager.getParseClass("/orders/" + orderid, "order", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                order = new Gson().fromJson(dataBean.toString(), Order.class);
                if (order.getPurchase() != null) {
                    purchase = order.getPurchase();
                    company = order.getSales_company();
                    updateInfo();
                } else if (order.getSales() != null) {
                    sales = order.getSales();
                    company = order.getPurchase_company();
                    updateInfo();
                } else {
                    Utils.showToast(activity, "数据有误!!!");
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity, errorMsg);
                dismissDialog();
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(activity, R.string.warning_server_error);
                dismissDialog();
            }
        });
    }
}
