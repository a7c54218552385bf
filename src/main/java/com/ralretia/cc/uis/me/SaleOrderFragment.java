/*
 * Shows the logged-in user's company orders in a pull-up list, fetched page by page from "/orders"
 * with type 2. initListener builds the adapter and wires the list's pull and click handlers.
 * initData attaches the adapter, reads the current user and, when the user has a company, loads
 * the first page. getSaleOrder is the single loader, and last_id is its paging cursor: callers
 * reset it to -1 to reload from the start, and the result then replaces orderList instead of
 * extending it. Tapping an order opens either a confirmation dialog or a detail screen, and both
 * lead back to that reload.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.SaleOrderAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.dialogs.RequestTransDialog;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderFragment extends BaseFragment{
    /**
     * One list instance for the fragment's whole life; each response either clears or extends it
     * and then hands it to the adapter through setData.
     */
    private List<Order> orderList;
    private SaleOrderAdapter saleOrderAdapter;

    private Company company;

    private long loginUserId;
    /**
     * Paging cursor: -1 means the next request fetches the first page and replaces orderList; any
     * other value is the id of the last loaded order and is sent as last_id.
     */
    private long last_id = -1;
    private int pagesize = 10;
    // order list type sent to the server
    private int type = 2;

    /**
     * Counts empty responses only up to 1: the first empty page passes silently and every later
     * one shows the list-empty toast; nothing resets it.
     */
    private int emptyCount = 0;

	@ViewInject(R.id.myOrderList)
    private PullToRefreshListView myOrderList;

    public SaleOrderFragment(){
        orderList = new ArrayList<>();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sale_order, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

    @Override
    protected void initListener() {
        super.initListener();
        // The adapter is created here but only attached to the list in initData, so this method
        // has to run first.
        saleOrderAdapter = new SaleOrderAdapter(activity);
        // Only pulling from the bottom is enabled, so a pull always asks for the page after
        // last_id rather than reloading from the top.
        myOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // no company joined: warn and stop refreshing
                if (company == null) {
                    Utils.showToast(activity, R.string.warning_join_company);
                    // No request is made on this path, so the pull animation has to be ended here.
                    myOrderList.onRefreshComplete();
                } else {
                    getSaleOrder();
                }
            }
        });

        myOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as orderList index 0, so the tapped row maps to
				// position - 1.
				Order order = orderList.get(position - 1);

                if(order.getStatus() == 1) { // 订单等待确认
                    if(order.getCreator_id() == loginUserId) // 如果当前厂长就是发布者，则显示不同的文字
                        Utils.showToast(activity, "等待对方确认！");
                    else { // 弹出传送订单的dialog
                        RequestTransDialog dialog = new RequestTransDialog(activity);
                        Purchase purchase = order.getPurchase();
                        Sales sales = order.getSales();
                        User loginUser = CEApp.getInstance().getCurrentUser();
                        dialog.setStatuses(order.getStatuses());
                        if(purchase != null) {// 采购单涉及的订单
                            // The dialog names the other party: when the login user is the
                            // purchase user it shows the sales company, otherwise the purchase
                            // company; the sales branch applies the same rule from the sales side.
                            if(order.getPurchase_user_id() == loginUser.getId()) {
                                dialog.showDialog(order.getId(), purchase.getDescription(), order.getCreated_at(), order.getSales_company().getName(), order.getStatus());
                            }else{
                                dialog.showDialog(order.getId(), purchase.getDescription(), order.getCreated_at(), order.getPurchase_company().getName(), order.getStatus());
                            }
                        }else{ //销售单涉及的订单
                            if(order.getSales_user_id() == loginUser.getId()) {
                                dialog.showDialog(order.getId(), sales.getDescription(), order.getCreated_at(), order.getPurchase_company().getName(), order.getStatus());
                            }else{
                                dialog.showDialog(order.getId(), sales.getDescription(), order.getCreated_at(), order.getSales_company().getName(), order.getStatus());
                            }
                        }
                        dialog.setOnTransFinish(new RequestTransDialog.TransFinish() {
                            @Override
                            public void finish() {
                                // Resetting the cursor makes getSaleOrder reload the first page
                                // and replace the list once the dialog finishes.
                                last_id = -1;
                                getSaleOrder();
                            }
                        });
                    }
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("source_type", 2);
                    bundle.putSerializable("order", order);
                    // Orders with a sales record open the sales detail screen and all others the
                    // purchase detail screen; an OK result from either comes back through
                    // onActivityResult and reloads the list.
                    if(order.getSales() != null)
                        startActivityForResult(1,SaleOrderDetailActivity.class, bundle);
                    else
                        startActivityForResult(1,PurchaseOrderDetailActivity.class, bundle);
                }
            }
        });

        saleOrderAdapter.setiAdapterClick(new IAdapterClick() {
            public void onRefresh(int type){

            }

            @Override
            public void onClick(int position, int type) {
                if(type == 0){ //表示是操作分享按钮
                    // Type 0 opens the share popup anchored to the activity window's decor view.
                    PopupShareCustomBoard popupShareCustomBoard = new PopupShareCustomBoard(getActivity());
                    popupShareCustomBoard.initPopView(getActivity().getWindow().getDecorView());
                }else if(type == 1){ //操作删除订单
                    new AlertDialog.Builder(activity).setTitle("删除")
                            .setMessage("确定删除吗？")

                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Utils.showToast(activity, "模拟数据测试删除位置为"+position);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create().show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        myOrderList.setAdapter(saleOrderAdapter);
        User loginUser = CEApp.getInstance().getCurrentUser();
        loginUserId = loginUser.getId();
        company = loginUser.getCompany();
        // getSaleOrder reads company.getId(), so no request is made without a company; the refresh
        // listener repeats this check for later pulls.
        if(company == null) {
            Utils.showToast(activity, R.string.warning_join_company);
        }else{
            getSaleOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads from the first page, whatever the request code.
        if(resultCode == Activity.RESULT_OK){// 刷新数据
            last_id = -1;
            getSaleOrder();
        }
    }


    /**
     * get the sales order
     */
    private void getSaleOrder() {
        // Builds the query from the company, type and page size, adding last_id only after the
        // first page; for company 5 and a cursor of 42 the URL is
        // "/orders?company_id=5&type=2&pagesize=10&last_id=42".
        StringBuilder url = new StringBuilder();
        url.append("/orders");
        url.append("?company_id=").append(company.getId());
        url.append("&type=").append(type);
        url.append("&pagesize=").append(pagesize);
        if(last_id != -1) {
            url.append("&last_id=").append(last_id);
        }
        showDialog("获取销售订单中...");
        RequestManager.getParseClass(url.toString(), "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // The progress dialog and the pull animation are ended before parsing, just as in
                // onError and onFailure, so every outcome clears them.
                dismissDialog();
                myOrderList.onRefreshComplete();

                List<Order> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Order>>(){}.getType());

                // This check runs before last_id is advanced below, so a first-page response
                // replaces the old rows.
                if(last_id == -1) // 清空数据
                    orderList.clear();

                if(temp.isEmpty()) {
                    if(emptyCount == 0){
                        emptyCount = 1;
                    }else{
                        Utils.showToast(activity, R.string.list_empty);
                    }
                    // On an empty first page the adapter still gets the cleared list, so stale
                    // rows disappear; an empty later page leaves the list unchanged.
                    if(last_id == -1) // 更新 adapter
                        saleOrderAdapter.setData(orderList);
                } else {
                    orderList.addAll(temp);
                    // Advances the cursor: if the loaded list now ends with order id 42, the next
                    // pull sends last_id=42.
                    last_id = orderList.get(orderList.size() - 1).getId();
                    saleOrderAdapter.setData(orderList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                myOrderList.onRefreshComplete();
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                myOrderList.onRefreshComplete();
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }


}
