/*
 * Shows the paged activity feed of one user or company, chosen by the id and type passed in the
 * launching intent's extras. initData reads the extras and requests the first page. initListener
 * wires the pull-to-load-more gesture, the adapter's callbacks and the row taps. getStatuses
 * builds the URL from type, id, pagesize and last_id, adds each page to statusesList and moves
 * last_id to the final item's id, so the next pull continues after it. A row tap picks a detail
 * screen by the item's type and status; when the embedded order has neither a purchase nor a sales
 * part, getOrderDetail fetches the full order first.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.OtherCompanyDynamicAdatper;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.home.CompanyDynamicFragment;
import com.ralretia.cc.uis.me.PurchaseOrderDetailActivity;
import com.ralretia.cc.uis.me.SaleOrderDetailActivity;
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
 * 该界面是相当于其它公司的主页信息；
 * 其中包括对应公司/个人的动态信息
 */
@ContentView(R.layout.activity_company_dynamic)
public class OtherCompanyDynamicActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener{

    @ViewInject(R.id.titleNavi) private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.company_dynamic_list) private PullToRefreshListView company_dynamic_list;
    private Bundle bundle;
    private long id;
    private OtherCompanyDynamicAdatper otherCompanyDynamicAdatper;
    private String company_name;
    /**
     * Holds every page fetched since the last reset. The adapter is always given this same list,
     * and row clicks index into it, so it must stay in step with what is shown.
     */
    private List<Statuses> statusesList = new ArrayList<Statuses>();
    private int type = 0; // 该界面查询的数据类型， 0 表示是个人信息，1表示是公司动态信息
    /**
     * Paging cursor. -1 means start from the first page: no last_id parameter is sent and the list
     * is cleared when the result arrives. Otherwise it holds the id of the last loaded status.
     */
    private long last_id = -1;
    /**
     * Number of items requested per page, sent with every statuses request.
     */
    private int pagesize = 10;
    @Override
    protected void initListener() {
        super.initListener();
        // The adapter is created here, and initData later attaches it to the list view, so this
        // hook has to run first.
        otherCompanyDynamicAdatper = new OtherCompanyDynamicAdatper(this);
        titleNavi.setNavigateListener(this);
        // Only a pull from the bottom triggers a refresh, so the gesture loads the next page from
        // last_id rather than reloading.
        company_dynamic_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        company_dynamic_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getStatuses();
            }
        });
        otherCompanyDynamicAdatper.onIAdapterClick(new IAdapterClick() {
            @Override
            public void onRefresh(int type) {
                // 88: 适配器请求重新加载列表
                if( type == 88 )
                {
                    // Resetting the cursor makes the next result replace statusesList instead of
                    // being appended to it.
                    last_id = -1;
                    getStatuses();
                }
            }

            @Override
            public void onClick(int position, int type) {
                switch( type )
                {
                    case 0: // 收藏
                        // Favouriting is not carried out from this screen; only a login prompt is
                        // shown.
                        Utils.showToast(getApplicationContext(), "请先登录，才能收藏！" );
                        break;
                }
            }
        });
        company_dynamic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header row as position 0, so subtracting one
                // gives the index into statusesList.
                Statuses bean = statusesList.get(position - 1);
                Bundle bundle = new Bundle();
                switch ( bean.getType() )
                {
                    // Type 1 opens the dynamic detail screen with the whole status item.
                    case 1:
                        bundle.putSerializable("statuses", bean);
                        startActivity(CompanyDynamicDetailActivity.class, bundle);
                        break;
                    case 2:
                        // For type 2, statuses 0 and 1 go to the failed-transaction detail with
                        // type 0, and statuses 2 and 3 go to the successful-transaction detail.
                        // Any other status does nothing.
                        switch ( bean.getStatus() )
                        {
                            case 0:
                            case 1:
                                bundle.putSerializable("statuses", bean);
                                bundle.putInt("type", 0);
                                startActivity(TransFailedDetailActivity.class, bundle);
                                break;
                            case 2:
                            case 3:
                                Order order_temp = bean.getOrder();
                                // A null order leaves the tap with no effect.
                                if( order_temp != null )
                                {
                                    // If the embedded order has neither a purchase nor a sales
                                    // part, the full order is fetched by the status's order_id.
                                    // getOrderDetail then opens the screen once the data arrives.
                                    if( order_temp.getPurchase() == null && order_temp.getSales() == null )
                                    {
                                        // 由于采购或销售的订单信息为部分不完全信息，这里应当重新请求订单数据
                                        getOrderDetail(bean.getOrder_id(), 1);
                                    }else {
                                        bundle.putSerializable("order", bean.getOrder());
                                        bundle.putInt("type", 0);
                                        startActivity(TransOkDetailsActivity.class, bundle);
                                    }
                                }
                                break;
                        }
                        break;
                    case 3:
                        // Type 3 follows the type 2 routing but passes type 1, and its success
                        // path also adds source_type 2. Its refetch uses the embedded order's own
                        // id.
                        switch ( bean.getStatus() )
                        {
                            case 0:
                            case 1:
                                bundle.putSerializable("statuses", bean);
                                bundle.putInt("type", 1);
                                startActivity(TransFailedDetailActivity.class, bundle);
                                break;
                            case 2:
                            case 3:
                                Order order_temp = bean.getOrder();
                                if( order_temp != null )
                                {
                                    if( order_temp.getPurchase() == null && order_temp.getSales() == null )
                                    {
                                        // 由于采购或销售的订单信息为部分不完全信息，这里应当重新请求订单数据
                                        getOrderDetail(order_temp.getId(), 1);
                                    }else {
                                        bundle.putSerializable("order", bean.getOrder());
                                        bundle.putInt("type", 1);
                                        bundle.putInt("source_type", 2);
                                        startActivity(TransOkDetailsActivity.class, bundle);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Without extras nothing is fetched and the title stays unset, but the adapter is still
        // attached below.
        bundle = getIntent().getExtras();
        if( bundle != null )
        {
            id = bundle.getLong("id");
            type = bundle.getInt("type");
            company_name = bundle.getString("company_name");
            // The title is the passed name followed by a fixed suffix.
            titleNavi.setTitle(company_name + "的动态");
            getStatuses(); // 获取到id后，即可获取动态
            AppLog.e("OtherCompanyDynamicActivity.class.getName() : "
                    + bundle.getBoolean(CompanyDynamicFragment.class.getName() ));
        }
        company_dynamic_list.setAdapter(otherCompanyDynamicAdatper);
    }

    @Override
    public void navigateLeft(View view) {
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {
    }

    /**
     * Requests one page of statuses. For example, type 1, id 42 and last_id 57 give
     * "/company/42/statuses?pagesize=10&last_id=57"; type 0, id 42 and last_id -1 give
     * "/users/42/statuses?pagesize=10".
     */
    private void getStatuses()
    {
        StringBuilder url = new StringBuilder();
        if( type == 0 )
        {// 由于type为0时，表明查询的数据为个人数据
            url.append("/users/");
        }else {
            url.append("/company/");
        }
        url.append(id);
        url.append("/statuses");
        url.append("?pagesize=").append(pagesize);
        if( last_id != -1 ) url.append("&last_id=").append(last_id);
        showDialog("加载动态中...");
        AppLog.e(url.toString());
        RequestManager.getParseClass(url.toString(), "status", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                List<Statuses> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Statuses>>() {
                }.getType());
                // On a first-page load the old items are dropped before the new page is merged, so
                // a reload triggered by setting last_id to -1 never duplicates rows.
                if (last_id == -1) statusesList.clear();
                // An empty page only shows a notice. On a first-page load it also passes the
                // now-empty list to the adapter so old rows disappear; an empty later page leaves
                // the list and the cursor unchanged.
                if( temp.isEmpty() ) {
                    Utils.showToast(getApplicationContext(), R.string.list_empty);
                    // 判断是否为第一次刷新或为下拉加载
                    if( last_id == -1 )
                        otherCompanyDynamicAdatper.setData(statusesList);
                }
                else
                {
                    statusesList.addAll(temp);
                    // Moves the cursor forward. For example, after a page with ids 90 down to 81,
                    // last_id becomes 81 and the next pull asks for items after 81.
                    last_id = statusesList.get(statusesList.size() - 1).getId();
                    otherCompanyDynamicAdatper.setData(statusesList);
                }
                // The refresh state ends on every outcome (here and in both error callbacks), so
                // the user can pull again.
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
     * Fetches a full order by id and opens a detail screen. With type 0 it opens the purchase or
     * the sales detail for a result (request code 1), depending on which part is present. With
     * type 1 it opens the successful-transaction detail with type 0. Both callers here pass 1; any
     * other value only closes the dialog. The id parameter hides the id field.
     */
    private void getOrderDetail(long id, final int type)
    {
        showDialog("数据请求中...");
        RequestManager.getParseClass("/orders/" + id, "order", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Order order = new Gson().fromJson(dataBean.toString(), Order.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                if( type == 0 )
                {
                    if( order.getPurchase() != null )
                    {
                        startActivityForResult(1, PurchaseOrderDetailActivity.class, bundle);
                    }else if( order.getSales() != null )
                    {
                        startActivityForResult(1, SaleOrderDetailActivity.class, bundle);
                    }else{
                        Utils.showToast(getApplicationContext(), "数据有误!!!");
                    }
                }else if( type == 1 )
                {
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
                Utils.showToast(getApplicationContext(), R.string.warning_server_error );
                dismissDialog();
            }
        });
    }
}
