/*
 * Lists the status posts of one person or company, loaded page by page from the server. A tapped
 * post either opens a detail screen or, in selection mode, goes back to the caller as the activity
 * result. initData reads the owner id, name, source type and mode from the intent extras, attaches
 * the adapter and fetches the first page; each pull from the bottom of the list fetches the next
 * page through the same method. Paging state lives in last_id and statusesList, and each
 * successful response updates them before handing the list to the adapter. Taps route by the
 * post's type and status; when an embedded order has neither a purchase nor a sale side,
 * getOrderDetail fetches the order before routing.
 */
package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.MyCompanyDynamicAdatper;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.CompanyStatusBean;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.company_dynamic.TransOkDetailsActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的公司动态列表
 */
@ContentView(R.layout.activity_my_company_dynamic)
public class MyCompanyDynamicActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.company_dynamic_list)
    private PullToRefreshListView company_dynamic_list;
    private int type = 0; // type 0:查看动态; 1:选择动态并返回
    private List<CompanyStatusBean> dataLists;

    /**
     * Backing data for the list: the click handler indexes into it, and each loaded page is
     * appended to it before it is passed to the adapter's setData.
     */
    private List<Statuses> statusesList = new ArrayList<Statuses>();
    private MyCompanyDynamicAdatper myCompanyDynamicAdatper;
    private long id; // 个人或公司id
    private String name = ""; // 个人或公司名字

    /**
     * Paging cursor. -1 means no page has loaded yet, so the request omits last_id and the
     * response replaces the list; after a non-empty page it holds the id of the last loaded post.
     */
    private int last_id = -1;
    /**
     * Page size sent as pagesize on every request.
     */
    private int pagesize = 10;

    private int source_type = 0; // 0:个人 1:公司
    /**
     * Logged-in user, read once in initData; when it is null every ownership check in the click
     * handler fails.
     */
    private User user;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);

        // Only pulling up from the bottom triggers a refresh, so the refresh listener serves
        // purely to load the next page; there is no pull-down path back to the first page.
        company_dynamic_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        company_dynamic_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getMyCompanyStatuses();
            }
        });

        company_dynamic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view reports the tapped row one higher than its index in statusesList,
                // so position 1 maps to the first loaded post.
                Statuses bean = statusesList.get(position - 1);
                Bundle bundle = new Bundle();

                // Selection mode: plain posts (type 1) are rejected with a toast, and any other
                // post is returned to the caller under the key statuses with RESULT_OK.
                if (type == 1) {
                    if (bean.getType() == 1) {
                        Utils.showToast(getApplicationContext(), "普通动态无法交易");
                    } else {
                        bundle.putSerializable("statuses", bean);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    AppLog.e("status: " + bean.getStatus());
                    // Viewing mode routes on post type: 1 is a plain post, 2 a purchase and 3 a
                    // sale; any other type does nothing on tap.
                    switch (bean.getType()) {
                    case 1:
                        bundle.putSerializable("statuses", bean);
                        startActivity(CompanyDynamicDetailActivity.class, bundle);
                        break;
                    case 2: // 采购
                        // Status 0 or 1 opens the post itself; status 2 or 3 opens the linked
                        // order when one is embedded; any other status is ignored.
                        switch (bean.getStatus()) {
                        case 0:
                        case 1:
                            bundle.putSerializable("statuses", bean);
                            // The type extra tells MyDynamicDetailActivity which fragment to show:
                            // 0 for the purchase view here, 1 for the sale view in the type-3
                            // branch.
                            bundle.putInt("type", 0);
                            // Only the post's own author gets MyDynamicDetailActivity; everyone
                            // else, including a user who is not logged in, gets
                            // TransFailedDetailActivity.
                            if (user != null && bean.getUser_id() == user.getId()) {
                                startActivity(MyDynamicDetailActivity.class, bundle);
                            } else {
                                startActivity(TransFailedDetailActivity.class, bundle);
                            }
                            break;
                        case 2:
                        case 3:
                            Order order = bean.getOrder();
                            if (order != null) {
                                bundle.putSerializable("order", bean.getOrder());
                                // A purchase post checks the order's purchase side first, while
                                // the sale branch below checks sales first, so an order carrying
                                // both opens the screen matching the post's type.
                                if (bean.getOrder().getPurchase() != null) { // 采购
                                    startActivityForResult(1, PurchaseOrderDetailActivity.class, bundle);
                                } else if (bean.getOrder().getSales() != null) { // 出售
                                    startActivityForResult(1, SaleOrderDetailActivity.class, bundle);
                                } else {
                                    // The embedded order has neither side filled in, so the full
                                    // order is fetched by the post's order id and routed once it
                                    // arrives.
                                    getOrderDetail(bean.getOrder_id(), 0);
                                }
                            } else {
                                // No embedded order: fall back to the same post-detail routing as
                                // status 0 or 1.
                                bundle.putSerializable("statuses", bean);
                                bundle.putInt("type", 0);
                                if (user != null && bean.getUser_id() == user.getId()) {
                                    startActivity(MyDynamicDetailActivity.class, bundle);
                                } else {
                                    startActivity(TransFailedDetailActivity.class, bundle);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 3: // 出售
                        switch (bean.getStatus()) {
                        case 0:
                        case 1:
                            bundle.putSerializable("statuses", bean);
                            // Same routing as the purchase branch, but with type 1 so the sale
                            // fragment is shown.
                            bundle.putInt("type", 1);
                            if (user != null && bean.getUser_id() == user.getId()) {
                                startActivity(MyDynamicDetailActivity.class, bundle);
                            } else {
                                startActivity(TransFailedDetailActivity.class, bundle);
                            }
                            break;
                        case 2:
                        case 3:
                            Order order = bean.getOrder();
                            if (order != null) {
                                bundle.putSerializable("order", bean.getOrder());
                                if (bean.getOrder().getSales() != null) { // 出售
                                    startActivityForResult(1, SaleOrderDetailActivity.class, bundle);
                                } else if (bean.getOrder().getPurchase() != null) { // 采购
                                    startActivityForResult(1, PurchaseOrderDetailActivity.class, bundle);
                                } else {
                                    getOrderDetail(bean.getOrder_id(), 0);
                                }
                            } else {
                                bundle.putSerializable("statuses", bean);
                                bundle.putInt("type", 1);
                                if (user != null && bean.getUser_id() == user.getId()) {
                                    startActivity(MyDynamicDetailActivity.class, bundle);
                                } else {
                                    startActivity(TransFailedDetailActivity.class, bundle);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        myCompanyDynamicAdatper = new MyCompanyDynamicAdatper(this);
        company_dynamic_list.setAdapter(myCompanyDynamicAdatper);
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras; a missing type or source_type defaults to
        // 0 (view mode, personal owner), and a missing id reads as 0.
        type = bundle.getInt("type", 0);
        name = bundle.getString("name");
        id = bundle.getLong("id");
        source_type = bundle.getInt("source_type", 0); // 来源 0:个人 1:公司

        user = CEApp.getInstance().getCurrentUser();

        titleNavi.setTitle(name + "的动态");

        // First page load; last_id is still -1 at this point.
        getMyCompanyStatuses();
    }

    @Override
    public void navigateLeft(View v) {
        finish();
    }

    @Override
    public void navigateEdittext(View et) {
    }

    @Override
    public void navigateRight(View v) {
    }

    private void getMyCompanyStatuses() {

        // Builds the request path from owner, page size, mode and cursor. Example: source_type 1,
        // id 42, type 1 and last_id 57 give /company/42/statuses?pagesize=10&type=2,3&last_id=57;
        // on the first page the last_id part is left out.
        StringBuffer buffer = new StringBuffer(source_type == 0 ? "/users/" : "/company/");
        buffer.append(id).append("/statuses");
        buffer.append("?pagesize=").append(pagesize);
        // Selection mode asks only for purchase and sale posts (types 2 and 3), the ones the click
        // handler accepts.
        if (type == 1) {
            buffer.append("&type=2,3");
        }

        if (last_id != -1) {
            buffer.append("&last_id=").append(last_id);
        }

        showDialog("加载动态中...");
        RequestManager.getParseClass(buffer.toString(), "statuses", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Gson gson = new Gson();
                // The statuses payload is parsed as a JSON array of Statuses.
                List<Statuses> temp = gson.fromJson(dataBean.toString(), new TypeToken<List<Statuses>>() {
                }.getType());

                // Only the first page replaces earlier data; later pages append to it.
                if (last_id == -1) {
                    statusesList.clear();
                }

                // An empty page shows a toast and leaves the cursor unchanged, so the next pull
                // repeats the same request; on the first page the adapter still receives the
                // cleared list so it shows nothing.
                if (temp.isEmpty()) {
                    Utils.showToast(getApplicationContext(), R.string.list_empty);
                    if (last_id == -1) {
                        myCompanyDynamicAdatper.setData(statusesList);
                    }
                } else {
                    statusesList.addAll(temp);
                    if (!statusesList.isEmpty()) {
                        // The next request sends this value as last_id, so paging always continues
                        // from the newest tail of the list.
                        last_id = statusesList.get(statusesList.size() - 1).getId(); // 当前列表最后一个数据的id
                    }
                    myCompanyDynamicAdatper.setData(statusesList);
                }

                // Success, error and failure all end the pull indicator so the list can be pulled
                // again.
                company_dynamic_list.onRefreshComplete();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                company_dynamic_list.onRefreshComplete();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                company_dynamic_list.onRefreshComplete();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    /**
     * Fetches one order by id and routes on the parsed result. The type parameter hides the
     * activity's type field: 0 opens the purchase or sale order screen for result code 1, and 1
     * opens TransOkDetailsActivity; in this file it is only called with 0.
     */
    private void getOrderDetail(long id, final int type) {
        showDialog("数据请求中...");
        RequestManager.getParseClass("/orders/" + id, "order", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Gson gson = new Gson();
                Order order = gson.fromJson(dataBean.toString(), Order.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                if (type == 0) { // 交易详情
                    if (order.getPurchase() != null) {
                        startActivityForResult(1, PurchaseOrderDetailActivity.class, bundle);
                    } else if (order.getSales() != null) {
                        startActivityForResult(1, SaleOrderDetailActivity.class, bundle);
                    } else {
                        // Neither side is set even after a fresh fetch, so there is nothing to
                        // open and only a toast is shown.
                        Utils.showToast(getApplicationContext(), "数据有误!!!");
                    }
                } else if (type == 1) { // 交易成功
                    bundle.putInt("type", 0);
                    startActivity(TransOkDetailsActivity.class, bundle);
                }

            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(getApplicationContext(), errorMsg);
                dismissDialog();
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
                dismissDialog();
            }
        });
    }
}
