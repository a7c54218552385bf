/*
 * Searches companies using filter values held in fields and shows the results in a pull-up paged
 * list backed by companyList. A new search from the title bar, or any filter change in
 * searchSelect, resets lastId to -1, clears companyList and calls companyGet. companyGet builds
 * the /company query from every non-empty filter plus the paging cursor. Each response either
 * replaces the list or, for a later page, appends to it and moves lastId to the last company's id.
 * A tap opens that company's detail screen, and the adapter can ask for a reload of every row
 * already shown, which companyGet serves with a one-off larger page size.
 */
package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralretia.cc.R;
import com.ralretia.cc.adapters.SearchListAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNavi;
import com.ralretia.cc.views.widgets.SearchSelectComponent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the title bar's listener; only the edit-text action, the search button, does any work.
 */
public class SearchFragment extends BaseFragment implements
		DefineTitleNavi.NavigateListener {

	private static SearchFragment instance;
	@ViewInject(R.id.searchSelect)
	private SearchSelectComponent searchSelect;
	@ViewInject(R.id.search_list)
	private PullToRefreshListView searchList;
	@ViewInject(R.id.titleNavi)
	private DefineTitleNavi titleNavi;
	private List<Company> companyList = new ArrayList<Company>();
	private SearchListAdapter searchListAdapter;
	private int step = 10;
	private int current = 0;
	// 最后一条企业记录的ID
	private long lastId = -1;
	// 推荐
	private boolean recommend;
	// 以下为查询条件

	private String name;
	/**
	 * The filter values below go into the query only when non-empty, so both null and the empty
	 * string mean no filter.
	 */
	private String product_types;
	private String industrys;
	private String oprs;
	private String province;
	private String city;
	private String advantages;
	private String manufactures;
	private String headcount;
	private String keyword;
	/**
	 * Applies to the next request only; companyGet sets it back to 10 right after putting it in
	 * the URL.
	 */
	private int pagesize = 10;

	/**
	 * Read from the updateNet bundle and checked again in initData, which focuses the title bar
	 * when it is set.
	 */
	private boolean isFocus;
	private IFragmentChange mFragmentChange;

	/**
	 * Clears every filter and the paging cursor but leaves name, recommend and the shown
	 * companyList as they are, so the next companyGet asks for a first page.
	 */
	private void resetSearch() {
		lastId = -1;
		province = null;
		city = null;
		product_types = null;
		industrys = null;
		manufactures = null;
		advantages = null;
		oprs = null;
		headcount = null;
		keyword = null;
	}

	/**
	 * Creates the fragment on the first call and returns that same object afterwards, so filters
	 * and results persist between uses.
	 */
	public static SearchFragment getInstance() {
		if (instance == null) {
			instance = new SearchFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IFragmentChange or this cast throws; the reference is
		// used to switch screens from the adapter callback.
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
		AppLog.e("updateNet");
		// Only resets the search state; no request is sent here, so the next search, filter change
		// or pull loads fresh data.
		resetSearch();
	}

	@Override
	public void updateNet(Bundle bundle) {
		super.updateNet(bundle);
		AppLog.e("updateNet Bundle");
		if(bundle != null){
			// isFocus defaults to false when the key is absent; titleNavi is null before
			// injection, and in that case initData applies the focus later.
			isFocus = bundle.getBoolean("isFocus",false);//判断搜索框是否要获取焦点
			if(titleNavi != null && isFocus){
				titleNavi.getFocus();
			}
		}
		resetSearch();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
		searchListAdapter = new SearchListAdapter(activity);
		// Only pull-up at the bottom is enabled, so a pull requests the page after lastId.
		searchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		searchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				companyGet();
			}
		});
		// 条目点击
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppLog.e("position； " + position);
				Bundle bundle = new Bundle();
				// List positions run one ahead of companyList indexes, so position 1 opens
				// companyList.get(0).
				bundle.putSerializable("company", companyList.get(position - 1));
				startActivity(CompanyInfoActivity.class, bundle);
			}
		});

		// 由条目点击发起
		searchListAdapter.onIAdapterClick(new IAdapterClick() {

			@Override
			public void onRefresh(int type) {
				AppLog.e(type + " type");
				// 请求刷新
				if (type == 88) {
					// 刷新时将pagesize 设置为原有size
					lastId = -1;// 应该是第一页				
					pagesize = companyList.size();
					companyGet();
				}
			}

			@Override
			public void onClick(int position, int type) {
				switch (type) {
				// Type 0 shows the login-required toast and asks the host activity to switch to
				// MeFragment; mFragmentChange is set only while the fragment is attached.
				case 0:
					Utils.showToast(activity, "请先登录，才能收藏！");
					mFragmentChange.setId(MeFragment.class.getName());
					break;
				default:
					break;
				}
			}

		});
		searchSelect
				.setOnSearchSelectInterface(new SearchSelectComponent.SearchSelectInterface() {

					@Override
					public void onSelect(int type, HashMap<String, String> select) {
						switch (type) {
						case 0:
							product_types = select.get("product_type");
							AppLog.e("product_type : " + product_types);
							break;
						case 1:
							industrys = select.get("industrys");
							AppLog.e("industrys: " + industrys);
							break;
						case 2:
							product_types = "";
							industrys = "";
							break;
						case 3:
							province = select.get("province");
							city = select.get("city");
							// The 全国 entry is shown on the selector, but both province and city
							// are blanked so no location filter is sent.
							if ("全国".equals(province)) {
								searchSelect.setNational(province);
								province = "";
								city = "";
							} else if (province.equals(city)) {
								// 省市同名的处理
								searchSelect.setNational(province);
								// When province and city share one name, only the province is
								// sent.
								city = "";
							} else {
								// Otherwise both values are sent, and the label shows them
								// separated by a space.
								searchSelect.setNational(province + " " + city);
							}

							break;
						case 4:
							oprs = select.get("oprs");
							break;
						case 5:
							manufactures = select.get("manufactures");
							break;
						case 6:
							headcount = select.get("headcount");
							break;
						case 7:
							advantages = select.get("advantages");
							break;
						case 8:// 重置掉
							oprs = "";
							manufactures = "";
							headcount = "";
							advantages = "";
							break;

						}
						// Setting lastId to -1 also makes the response replace companyList instead
						// of appending to it.
						lastId = -1;
						companyList.clear();
						companyGet();
					}
				});
	}

	@Override
	public void navigateLeft(View view) {

	}

	@Override
	public void navigateEdittext(View view) {
		// 搜索钮
		lastId = -1;
		companyList.clear();
		keyword = titleNavi.getContent();
		companyGet();
	}

	@Override
	public void navigateRight(View view) {

	}

	@Override
	protected void initData() {
		super.initData();
		searchList.setAdapter(searchListAdapter);
		if (isFocus) {
			titleNavi.getFocus();
		}
		// The adapter gets the same list object that later responses fill.
		searchListAdapter.setData(companyList);
		companyGet();

	}

	/**
	 * 企业基本信息根据条件搜索
	 */
	private void companyGet() {
		// Example: with recommend false, a province P, keyword "a b" and lastId 42, the URL
		// becomes /company?recommend=false&province=P&keyword=a%20b&last_id=42&pagesize=10.
		StringBuffer buffer = new StringBuffer("/company");
		buffer.append("?recommend=").append(recommend);
		if (!TextUtils.isEmpty(name)) {
			buffer.append("&name=").append(name);
		}
		if (!TextUtils.isEmpty(product_types)) {
			buffer.append("&product_types=").append(product_types);
		}
		if (!TextUtils.isEmpty(province)) {
			buffer.append("&province=").append(province);
		}
		if (!TextUtils.isEmpty(city)) {
			buffer.append("&city=").append(city);
		}
		if (!TextUtils.isEmpty(industrys)) {
			AppLog.e("industrys : " + industrys);
			buffer.append("&industrys=").append(industrys);
		}
		if (!TextUtils.isEmpty(advantages)) {
			buffer.append("&advantages=").append(advantages);
		}
		if (!TextUtils.isEmpty(oprs)) {
			buffer.append("&oprs=").append(oprs);
		}
		if (!TextUtils.isEmpty(headcount)) {
			buffer.append("&headcount=").append(headcount);
		}
		if (!TextUtils.isEmpty(keyword)) {
			buffer.append("&keyword=").append(Uri.encode(keyword));
		}
		if (!TextUtils.isEmpty(manufactures)) {
			buffer.append("&manufactures=").append(manufactures);
		}
		if (lastId != -1) {
			buffer.append("&last_id=").append(lastId);
		}
		// Values are appended in this fixed order, the typed keyword encoded; last_id appears only
		// after the first page.
		buffer.append("&pagesize=").append(pagesize);
		//默认刷新时负责上次请求，用以刷新单击任意收藏时有用
		pagesize = 10;	
		AppLog.e(buffer.toString());
		// The progress dialog opened here is dismissed in both onResult and onError.
		showDialog(null);
		// from records the cursor this request was sent with; onResult compares it with the
		// current lastId.
		final long from = lastId;
		RequestManager.getParseClass(buffer.toString(), "company",
				new ResponseClassListener() {

					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						dismissDialog();
						// A later page asked for before a new search or filter began is dropped.
						if (from != -1 && from != lastId) {
							return;
						}
						Gson gson = new Gson();
						List<Company> companies = gson.fromJson(dataBean.toString(),
								new TypeToken<List<Company>>() {
								}.getType());
						// 「不是加载更多」「并且是刷新整个消息列表」
						if (lastId == -1) {
							companyList.clear();
						}
						if (companies.isEmpty()) {
							Utils.showToast(activity, R.string.list_empty);
							if (lastId == -1 && searchListAdapter != null) {
								searchListAdapter.setData(companyList);
							}
						} else {
							companyList.addAll(companies);
							// The last company's id becomes the cursor sent as last_id by the next
							// pull-up.
							lastId = companyList.get(companyList.size() - 1)
									.getId();
							if (searchListAdapter != null) {
								searchListAdapter.setData(companyList);
							}
						}
						if (searchList != null) {
							searchList.onRefreshComplete();// 收包就刷掉框
						}
					}

					@Override
					public void onError(String errorMsg) {
						// A server-reported error keeps companyList, pushes it to the adapter
						// again and stops the pull spinner.
						super.onError(errorMsg);
						dismissDialog();
						Utils.showToast(activity, errorMsg);
						if (searchListAdapter != null) {
							searchListAdapter.setData(companyList);
						}
						if (searchList != null) {
							searchList.onRefreshComplete();// 收包就刷掉框
						}
					}
				});

	}

}
