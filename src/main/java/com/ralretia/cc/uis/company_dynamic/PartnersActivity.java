/*
 * Lists the partner companies of one company, ten per request. initData attaches the adapter,
 * reads company_id and company_name from the intent extras and requests the first page. Each pull
 * from the bottom asks for the page after last_id, and the results are appended to companyList.
 * The adapter shows companyList, and a row tap uses the same list to open the chosen company's
 * info screen.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.PartnersAdapter;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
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
 * 公司合作伙伴界面
 **/
@ContentView(R.layout.activity_partners)
public class PartnersActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener{

    @ViewInject(R.id.titleNavi) private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.partners_list) private PullToRefreshListView pullToRefreshListView;
    private long company_id;
    private String company_name;
    private PartnersAdapter partnersAdapter;
    /**
     * Grows with each page and is never cleared here. It matches what the adapter shows, which row
     * taps rely on.
     */
    private List<Company> companyList = new ArrayList<>();
    /**
     * -1 means no page has loaded yet, so the first request omits last_id.
     */
    private long last_id = -1;
    private int pagesize = 10;

    @Override
    protected void initData() {
        super.initData();
        // The adapter is attached before any request, so a result always has an adapter to fill.
        partnersAdapter = new PartnersAdapter(this);
        pullToRefreshListView.setAdapter(partnersAdapter);

        Bundle bundle = getIntent().getExtras();
        if( bundle != null )
        {
            company_id = bundle.getLong("company_id");
            company_name = bundle.getString("company_name");
            titleNavi.setTitle(company_name + "的合作伙伴");
            // Data is fetched only when extras exist; otherwise the list stays empty with no
            // title.
            getCompanyPartners();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCompanyPartners();
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position 0 is the pull-to-refresh header row, so one is subtracted to get the
                // list index.
                bundle.putSerializable("company", companyList.get(position - 1));
                startActivity(CompanyInfoActivity.class, bundle);
            }
        });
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
     * Builds the partners URL. For example, company_id 7 and last_id 30 give
     * "/company/7/partners?pagesize=10&last_id=30".
     */
    private void getCompanyPartners()
    {
        StringBuilder url = new StringBuilder();
        url.append("/company/").append(company_id).append("/partners");
        url.append("?pagesize=").append(pagesize);
        if( last_id != -1 ) url.append("&last_id=").append(last_id);
        showDialog("获取合作伙伴中...");
        RequestManager.getParseClass(url.toString(), "partners", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                // The refresh state ends before parsing, so the pull gesture works again even when
                // the page is empty.
                pullToRefreshListView.onRefreshComplete();
                List<Company> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Company>>() {}.getType());
                // An empty page leaves the list and the cursor unchanged, so the next pull sends
                // the same request again.
                if( temp.isEmpty() ) Utils.showToast(getApplicationContext(), R.string.list_empty  );
                else
                {
                    companyList.addAll(temp);
                    partnersAdapter.setData(companyList);
                    // The cursor moves to the id of the last company appended.
                    last_id = companyList.get(companyList.size() - 1).getId();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                pullToRefreshListView.onRefreshComplete();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                pullToRefreshListView.onRefreshComplete();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }
}
