/*
 * Shows the logged-in user's company orders in a pull-up-to-load list and sends each tap to a
 * confirmation dialog or to a detail screen. initData reads the current user and company and
 * starts the first getPurchaseOrder call. getPurchaseOrder pages through /orders, using last_id as
 * a cursor, and appends each page to orderList, which the adapter displays. When the confirmation
 * dialog finishes, or a detail screen returns RESULT_OK, last_id is reset to -1 so the list is
 * rebuilt from the first page. getPurchaseOrder dereferences company, so company must be set
 * before any call; initData and the pull listener check it first.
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
import com.ralretia.cc.adapters.PurchaseOrderAdapter;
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
import com.ralretia.cc.utils.AppLog;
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

public class PurchaseOrderFragment extends BaseFragment {

    @ViewInject(R.id.myOrderList)
    private PullToRefreshListView myOrderList;
    private PurchaseOrderAdapter purchaseOrderAdapter;
    private List<Order> orderList = new ArrayList<>();
    /**
     * Paging cursor: -1 means no page is loaded and the next request starts from the first page.
     * Otherwise it holds the id of the last order in orderList and is sent as last_id.
     */
    private long last_id = -1;
    private int pagesize = 10;
    /**
     * Fixed value sent as the type query parameter on every request.
     */
    private int type = 1;
    private Company company;
    /**
     * Set in initData and compared with each order's creator id to decide whether a tap only shows
     * a waiting toast.
     */
    private long loginUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_order, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        purchaseOrderAdapter = new PurchaseOrderAdapter(activity);
        // Only pulling up at the end of the list fires onRefresh. Because last_id is kept, that
        // pull loads the next page rather than reloading from the top.
        myOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a company no request can be built. onRefreshComplete is still called so
                // the pull indicator does not stay visible.
                if (null == company) {
                    Utils.showToast(activity, R.string.warning_join_company);
                    myOrderList.onRefreshComplete();
                } else
                    getPurchaseOrder();
            }
        });
        myOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Click positions here are one higher than the matching index in orderList, hence
                // position - 1.
                final Order order = orderList.get(position - 1);
                // Status 1 orders open the transaction dialog instead of a detail screen, unless
                // the current user created the order.
                if (order.getStatus() == 1) {
                    if (order.getCreator_id() == loginUserId) {
                        Utils.showToast(activity, "等待对方确认！");
                    } else {
                        RequestTransDialog requestTransDialog = new RequestTransDialog(activity);
                        Purchase purchase = order.getPurchase();
                        Sales sales = order.getSales();
                        User loginUser = CEApp.getInstance().getCurrentUser();
                        requestTransDialog.setStatuses(order.getStatuses());
                        // For purchase-based orders the description comes from the purchase, and
                        // the company shown is the other side. A purchasing user sees the sales
                        // company; anyone else sees the purchasing company.
                        if (purchase != null) {
                            if (order.getPurchase_user_id() == loginUser.getId()) {
                                requestTransDialog.showDialog(order.getId(), purchase.getDescription(), order.getCreated_at(),
                                        order.getSales_company().getName(), order.getStatus());
                            } else {
                                requestTransDialog.showDialog(order.getId(), purchase.getDescription(), order.getCreated_at(),
                                        order.getPurchase_company().getName(), order.getStatus());
                            }

                        } else {
                            // Sales-based orders mirror the purchase case: the sales user sees the
                            // purchasing company and others see the sales company.
                            if (order.getSales_user_id() == loginUser.getId()) {
                                requestTransDialog.showDialog(order.getId(), sales.getDescription(), order.getCreated_at(),
                                        order.getPurchase_company().getName(), order.getStatus());
                            } else {
                                requestTransDialog.showDialog(order.getId(), sales.getDescription(), order.getCreated_at(),
                                        order.getSales_company().getName(), order.getStatus());
                            }
                        }
                        requestTransDialog.setOnTransFinish(new RequestTransDialog.TransFinish() {
                            @Override
                            public void finish() {
                                // Resetting the cursor makes the reload replace the whole list, so
                                // the changed status of this order is shown.
                                last_id = -1;
                                getPurchaseOrder();
                            }
                        });
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // source_type 2 tells the detail screen and its fragments to read their data
                    // from the "order" extra.
                    bundle.putInt("source_type", 2);
                    bundle.putSerializable("order", order);
                    // Orders with a purchase open the purchase detail screen; all others open the
                    // sale detail screen. Both use request code 1, which onActivityResult handles.
                    if (order.getPurchase() != null) {
                        startActivityForResult(1, PurchaseOrderDetailActivity.class, bundle);
                    } else {
                        AppLog.e("order.getPurchase() == null");
                        startActivityForResult(1, SaleOrderDetailActivity.class, bundle);
                    }

                }

            }
        });
        purchaseOrderAdapter.setiAdapterClick(new IAdapterClick() {
            @Override
            public void onRefresh(int position) {
                // last_id is not reset here, so this requests the page after the last loaded
                // order.
                getPurchaseOrder();
            }

            @Override
            public void onClick(final int position, int type) {
                // Adapter action 0 opens the share board and action 1 asks for confirmation before
                // deleting.
                if (type == 0) {
                    PopupShareCustomBoard popupShareCustomBoard = new PopupShareCustomBoard(getActivity());
                    popupShareCustomBoard.initPopView(getActivity().getWindow().getDecorView());
                } else if (type == 1) {
                    new AlertDialog.Builder(activity)
                            .setTitle("确认")
                            .setMessage("您确认删除此信息?")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Utils.showToast(activity, "模拟数据测试删除位置为" + position);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // The adapter is attached before any fetch so that results can be shown as soon as they
        // arrive.
        myOrderList.setAdapter(purchaseOrderAdapter);
        User loginUser = CEApp.getInstance().getCurrentUser();
        if (loginUser == null) {
            Utils.showToast(activity, R.string.warning_login);
        } else {
            loginUserId = loginUser.getId();
            company = loginUser.getCompany();
            if (company == null) {
                Utils.showToast(activity, R.string.warning_join_company);
            } else
                getPurchaseOrder();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sale detail screen returns RESULT_OK from both back and the left title button, so
        // returning from it always rebuilds the list from the first page.
        if (resultCode == Activity.RESULT_OK) {
            last_id = -1;
            getPurchaseOrder();
        }
    }

    /**
     * 获取采购订单
     */
    private void getPurchaseOrder() {
        // Example: for company id 8 with no cursor the path is
        // /orders?company_id=8&type=1&pagesize=10. After a page whose last order has id 57, the
        // path gains &last_id=57.
        StringBuilder url = new StringBuilder();
        url.append("/orders");
        url.append("?company_id=").append(company.getId());
        url.append("&type=").append(type);
        url.append("&pagesize=").append(pagesize);
        if (last_id != -1) {
            url.append("&last_id=").append(last_id);
        }
        showDialog("获取采购订单中...");
        RequestManager.getParseClass(url.toString(), "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                // The refresh indicator and the progress dialog are released before parsing, so
                // they close even if the body yields no orders.
                myOrderList.onRefreshComplete();
                List<Order> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Order>>() {
                }.getType());
                // Only a first-page load clears the list. Later pages are appended to what is
                // already there.
                if (last_id == -1) {
                    orderList.clear();
                }
                // An empty first page still calls setData so the adapter shows the cleared list.
                // An empty later page leaves the existing rows unchanged.
                if (temp.isEmpty()) {
                    Utils.showToast(activity, R.string.list_empty);
                    if (last_id == -1) {
                        purchaseOrderAdapter.setData(orderList);
                    }
                } else {
                    orderList.addAll(temp);
                    // The id of the newest appended order becomes the cursor for the next pull-up.
                    last_id = orderList.get(orderList.size() - 1).getId();
                    purchaseOrderAdapter.setData(orderList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // Each failure path also completes the refresh and dismisses the dialog, so the
                // list can be pulled again.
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
