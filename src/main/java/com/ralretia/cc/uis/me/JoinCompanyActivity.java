/*
 * Searches companies by name one page at a time and lists them; pulling up at the end loads the
 * next page. The name comes from the "company_name" extra and stays fixed. lastId, the id of the
 * last company received, is the paging cursor that searchCompany appends and then advances.
 * Tapping a row opens that company's detail screen. The adapter's own click callback returns the
 * company to the caller as "company", and the create button returns "isCreate" true instead.
 */
package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.JoinCompanyListAdapter;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入公司
 * 
 */
@ContentView(R.layout.activity_join_company)
public class JoinCompanyActivity extends BaseActivity implements
		DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;

	@ViewInject(R.id.joinCompanyList)
	private PullToRefreshListView joinCompanyList;

	private String company_name = "";
	private JoinCompanyListAdapter joinCompanyListAdapter;
	
	/**
	 * -1 means no page has been loaded yet. The first request omits last_id, and its result
	 * replaces the list.
	 */
	private long lastId = -1L;
	private int pagesize = 10;
	/**
	 * Holds every page loaded so far. The adapter is given this same list after each response.
	 */
	private List<Company> companyList = new ArrayList<Company>();
	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);

		//上拉加载更多监听
		joinCompanyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		joinCompanyList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						searchCompany(company_name);
					}
				});
		joinCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull-to-refresh list puts a header row before the data, so list
						// position 1 is companyList index 0.
						Company company = companyList.get(position - 1);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("company", company);
						startActivity(CompanyInfoActivity.class, bundle);
					}
				});
	}
	
	@OnClick({R.id.editCreateCompanyInfo})
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.editCreateCompanyInfo://完善公司信息
				Intent intent = new Intent();
				// The caller gets isCreate true and decides what to do next; no company data is
				// sent back.
				intent.putExtra("isCreate", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void navigateLeft(View v) {
		finish();
	}

	@Override
	public void navigateEdittext(View v) {
	}

	@Override
	public void navigateRight(View v) {

	}

	@Override
	protected void initData() {
		super.initData();
		joinCompanyListAdapter = new JoinCompanyListAdapter(this);
		joinCompanyList.setAdapter(joinCompanyListAdapter);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			company_name = bundle.getString("company_name", "");
		}
		searchCompany(company_name);
		
		// This callback fires from inside a row and returns the chosen company to the caller,
		// while a plain row tap only opens the detail screen.
		joinCompanyListAdapter.setOnClickListener(new JoinCompanyListAdapter.onClickListener() {
			@Override
			public void onClick(Company data) {
				Intent intent = new Intent();
				intent.putExtra("company", data);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}

	/**
	 * 查找公司
	 * @param company_name
	 */
	private void searchCompany(String company_name) {
		StringBuffer sb = new StringBuffer("/company");
		// The name is URL-encoded so spaces or Chinese text survive in the query. A later page
		// looks like "/company?name=a%20b&last_id=57&pagesize=10".
		sb.append("?name=").append(Uri.encode(company_name));
		if(lastId != -1) {
			sb.append("&last_id=").append(lastId);
		}
		sb.append("&pagesize=").append(pagesize);
		showDialog("获取公司中...");
		RequestManager.getParseClass(sb.toString(), "company", new ResponseClassListener() {
			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);
				dismissDialog();

				Gson gson = new Gson();
				List<Company> temp = gson.fromJson(dataBean.toString(),
						new TypeToken<List<Company>>() {
						}.getType());
					
				// Only the first page clears the list, so later pages are appended.
				if (lastId == -1) {
					companyList.clear();
				}
				// An empty page leaves lastId unchanged, so pulling again repeats the same
				// request.
				if (temp.isEmpty()) {
					Utils.showToast(getApplicationContext(), R.string.list_empty);
				} else {
					companyList.addAll(temp);
					// The cursor moves to the id of the last company in the combined list.
					lastId = companyList.get(companyList.size() - 1).getId();
				}
				
				if(joinCompanyListAdapter != null) {
					joinCompanyListAdapter.setData(companyList);
				}
				if(joinCompanyList != null) {
					joinCompanyList.onRefreshComplete();
				}

			}
			
			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				dismissDialog();
				
				Utils.showToast(getApplicationContext(), errorMsg);
				// On error the list keeps what was already loaded, and the refresh is ended so the
				// user can pull again.
				if(joinCompanyListAdapter != null) {
					joinCompanyListAdapter.setData(companyList);
				}
				if(joinCompanyList != null) {
					joinCompanyList.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(VolleyError e) {
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(getApplicationContext(), R.string.warning_server_error);
				joinCompanyList.onRefreshComplete();
			}
		});
	}
}
