/*
 * Shows a paged, searchable list of status posts from /statuses/status and routes taps to detail
 * screens. Paging uses a cursor: last_id holds the id of the last loaded item and -1 means start
 * over. getStatuses builds the URL from last_id, pagesize and keyword. Resets from updateNet,
 * search, delete or focus results and adapter refresh set last_id to -1 so the response replaces
 * the list, while a pull from the end appends. The host activity, cast to IFragmentChange on
 * attach, is asked to show the Me tab when a login is needed.
 */
package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.HomeCompanyDynamicAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.DynamicTitlePopup;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.me.MyDynamicDetailActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNavi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CompanyDynamicFragment extends BaseFragment implements
		DefineTitleNavi.NavigateListener {

	@ViewInject(R.id.titleNavi)
	private DefineTitleNavi titleNavi;
	@ViewInject(R.id.companyDynamicList)
	private PullToRefreshListView companyDynamicList;
	/**
	 * -1 asks for the first page and makes the next response replace statusesList.
	 */
	private int last_id = -1;
	/**
	 * Applies to the next request only; getStatuses sets it back to 10 once the URL is built.
	 */
	private int pagesize = 10;
	private List<Statuses> statusesList = new ArrayList<Statuses>();
	private HomeCompanyDynamicAdapter dynamicAdapter;
	@ViewInject(R.id.aPop)
	private View aPop;
	private static CompanyDynamicFragment instance;
	private String keyword;
	private IFragmentChange mFragmentChange;
	private User user;

	public static CompanyDynamicFragment getInstance() {
		if (instance == null)
			instance = new CompanyDynamicFragment();
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IFragmentChange.
		mFragmentChange = (IFragmentChange) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mFragmentChange = null;
	}

	@Override
	public void updateNet() {
		super.updateNet();
		last_id = -1;
		// The cached user decides which detail screen an item opens.
		user = CEApp.getInstance().getCurrentUser();
		getStatuses();
	}

	@Override
	public void updateNet(Bundle bundle) {
		super.updateNet(bundle);
		last_id = -1;
		user = CEApp.getInstance().getCurrentUser();
		getStatuses();
	}

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
		dynamicAdapter = new HomeCompanyDynamicAdapter(activity);
		// Only pulling from the end is enabled, so a refresh loads the page after last_id.
		companyDynamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		companyDynamicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getStatuses();
			}
		});
		companyDynamicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// List positions run one ahead of statusesList: position 1 reads index 0.
				Statuses statuses = statusesList.get(position - 1);
				bundle.putSerializable("statuses", statuses);
				bundle.putBoolean(CompanyDynamicFragment.class.getName(), true);
				// Type 1 opens the company detail. Types 2 and 3 become bundle type 0 and 1; an
				// item whose user_id matches the current user opens MyDynamicDetailActivity for a
				// result so a delete can reload, and others open TransFailedDetailActivity.
				if (statuses.getType() == 1) {
					startActivity(CompanyDynamicDetailActivity.class, bundle);
				} else {
					if (statuses.getType() == 2) {
						bundle.putInt("type", 0);
					} else if (statuses.getType() == 3) {
						bundle.putInt("type", 1);
					}
					if (user != null && statuses.getUser_id() == user.getId())
						startActivityForResult(CEConstant.STATUSES_DELETE,
								MyDynamicDetailActivity.class, bundle);
					else
						startActivity(TransFailedDetailActivity.class, bundle);
				}
			}
		});

		dynamicAdapter.onIAdapterClick(new IAdapterClick() {

			@Override
			public void onClick(int position, int type) {
				// Type 0 is the only handled click: prompt for a login, then have the host switch
				// to the Me tab.
				switch (type) {
				case 0:
					Utils.showToast(activity, "请先登录，才能收藏！");
					mFragmentChange.setId(MeFragment.class.getName());
					break;
				}
			}

			@Override
			public void onRefresh(int type) {
				// Reloads everything shown in one request: with 30 items loaded the URL carries
				// pagesize=30 and no last_id, then getStatuses restores 10.
				if (type == 88) {
					last_id = -1;
					pagesize = statusesList.size();
					getStatuses();
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		companyDynamicList.setAdapter(dynamicAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_dynamic, container,
				false);
		// Fills the @ViewInject fields from this view, so they are null before onCreateView.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled request codes reload from the first page.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CEConstant.STATUSES_DELETE:
				last_id = -1;
				getStatuses();
				break;
			case CEConstant.SETTING_MY_FOCUS:
				last_id = -1;
				getStatuses();
				break;
			}
		}
	}

	@Override
	public void navigateLeft(View view) {

	}

	@Override
	public void navigateEdittext(View view) {
		last_id = -1;
		statusesList.clear();
		// The keyword stays in force for later pages and refreshes until the next search replaces
		// it.
		keyword = titleNavi.getContent();
		getStatuses();
	}

	@Override
	public void navigateRight(View view) {
		DynamicTitlePopup dynamicTitlePopup = new DynamicTitlePopup(this);
		dynamicTitlePopup.initPopView(aPop);
	}

	/**
	 * 获取全部动态
	 */
	private void getStatuses() {
		// Example: last_id 57 and keyword "red car" give
		// /statuses/status?pagesize=10&last_id=57&keyword=red%20car.
		StringBuffer buffer = new StringBuffer("/statuses/status");
		buffer.append("?pagesize=").append(pagesize);
		if (last_id != -1)
			buffer.append("&last_id=").append(last_id);
		if (!TextUtils.isEmpty(keyword))
			buffer.append("&keyword=").append(Uri.encode(keyword));
		// Reset here so only this request uses a pagesize enlarged by the adapter refresh.
		pagesize = 10;
		showDialog("获取动态中...");
		RequestManager.getParseClass(buffer.toString(),
				"statuses", new ResponseClassListener() {

					@Override
					public void onResult(final JsonElement dataBean) {
						super.onResult(dataBean);
						dismissDialog();
						// last_id is read when the reply arrives, so a reset made before then
						// still clears the list.
						if (last_id == -1)
							statusesList.clear();
						List<Statuses> temp = new Gson().fromJson(
								dataBean.toString(),
								new TypeToken<List<Statuses>>() {
								}.getType());
						// On an empty reply a toast is shown; after a reset the adapter gets the
						// now-empty list, while an empty later page leaves the list as it was.
						if (temp.isEmpty()) {
							Utils.showToast(activity, R.string.list_empty);
							if (last_id == -1 && dynamicAdapter != null)
								dynamicAdapter.setData(statusesList);
						} else {
							statusesList.addAll(temp);
							// The next cursor is the id of the last item now held.
							last_id = statusesList.get(statusesList.size() - 1)
									.getId();
							if (dynamicAdapter != null)
								dynamicAdapter.setData(statusesList);
						}
						if (companyDynamicList != null)
							companyDynamicList.onRefreshComplete();
					}

					@Override
					public void onError(String errorMsg) {
						super.onError(errorMsg);
						// Error paths leave statusesList and last_id unchanged, so the next pull
						// asks for the same page again.
						dismissDialog();
						if (companyDynamicList != null)
							companyDynamicList.onRefreshComplete();
						Utils.showToast(activity, errorMsg);
					}

					@Override
					public void onFailure(VolleyError e) {
						super.onFailure(e);
						dismissDialog();
						if (companyDynamicList != null)
							companyDynamicList.onRefreshComplete();
						Utils.showToast(activity, R.string.warning_server_error);
					}
				});

	}
}
