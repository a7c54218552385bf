package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.OnlieEmployeListAdapter;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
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
 * 我的同事列表
 */
@ContentView(R.layout.activity_my_colleague)
public class MyColleagueActivity extends BaseActivity {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;
	@ViewInject(R.id.myColleagueList)
	private PullToRefreshListView myColleagueList;
	@ViewInject(R.id.invite_more_colleagues)
	private TextView invite_more_colleagues;

	private OnlieEmployeListAdapter onlieEmployeListAdapter;

	private List<User> userList = new ArrayList<User>();
	/**
	 * Paging cursor: -1 means no page has loaded yet, so the next request omits last_id and its
	 * result replaces userList; otherwise it holds the id of the last user loaded.
	 */
	private long last_id = -1;
	private int pagesize = 10;
	private long company_id;

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(new DefineTitleNaviCheckbox.NavigateListener() {

			@Override
			public void navigateRight(View view) {
			}

			@Override
			public void navigateLeft(View view) {
				MyColleagueActivity.this.finish();
			}

			@Override
			public void navigateEdittext(View view) {
			}
		});

		// Only a pull from the bottom triggers a refresh, so the gesture works as load-more rather
		// than reloading from the start.
		myColleagueList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		myColleagueList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyColleague(company_id);
			}
		});

		myColleagueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions are one higher than userList indices (position 1 is index 0),
				// hence the subtraction.
				User user = userList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putLong("user_id", user.getId());
				startActivity(ContactDetailsActivity.class, bundle);
			}
		});

		invite_more_colleagues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "market://details?id=com.ralretia.cc";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// The company id must be set before the first fetch and is reused for every later page.
		company_id = CEApp.getInstance().getCurrentUser().getCompany_id();
		onlieEmployeListAdapter = new OnlieEmployeListAdapter(this);
		myColleagueList.setAdapter(onlieEmployeListAdapter);
		getMyColleague(company_id);
	}

	/**
	 * 获取我的同事
	 * @param company_id
	 */
	private void getMyColleague(long company_id) {
		StringBuilder paramBuilder = new StringBuilder();
		// For company 7 with last_id 42 this builds
		// /company/7/users?withoutme=true&pagesize=10&last_id=42; a first request leaves last_id
		// out.
		paramBuilder.append("/company/").append(company_id).append("/users?withoutme=true");
		paramBuilder.append("&pagesize=").append(pagesize);
		if (last_id != -1) {
			paramBuilder.append("&last_id=").append(last_id);
		}
		showDialog("获取我的同事中...");
		RequestManager.getParseClass(paramBuilder.toString(), "users", new ResponseClassListener() {

			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);
				dismissDialog();
				// Clearing happens only for the first page, so later pages accumulate.
				if (last_id == -1) {
					userList.clear();
				}
				List<User> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<User>>() {
				}.getType());
				// An empty first page still pushes the cleared list to the adapter so stale rows
				// disappear; an empty later page leaves the rows as they are and only shows the
				// toast.
				if (temp.isEmpty()) {
					Utils.showToast(getApplicationContext(), R.string.list_empty);
					if (last_id == -1) {
						if (onlieEmployeListAdapter != null) {
							onlieEmployeListAdapter.setData(userList);
						}
					}
				} else {
					userList.addAll(temp);
					// The new cursor is the id of the last user received, so a page ending with id
					// 42 makes the next request send last_id=42.
					last_id = userList.get(userList.size() - 1).getId();
					if (onlieEmployeListAdapter != null) {
						onlieEmployeListAdapter.setData(userList);
					}
				}
				// The refresh indicator is stopped on every outcome, including the error paths, or
				// the list would stay in its refreshing state.
				myColleagueList.onRefreshComplete();
			}

			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				dismissDialog();
				myColleagueList.onRefreshComplete();
				Utils.showToast(getApplicationContext(), errorMsg);
			}

			@Override
			public void onFailure(VolleyError e) {
				super.onFailure(e);
				dismissDialog();
				myColleagueList.onRefreshComplete();
				Utils.showToast(getApplicationContext(), R.string.warning_server_error);
			}
		});
	}

}
