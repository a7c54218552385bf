/*
 * Lists, page by page, the favourites of the user whose id arrives in the launching intent's
 * extras, and routes each tapped entry to a screen chosen by its type. getLikes fetches pages with
 * lastId as a cursor, and its handler clears lists only for the first page; pulling from the list
 * end loads the next page. Removing an entry goes through a confirmation dialog, then deleteLikes
 * sends a delete request under the signed-in user's id and, on success, resets lastId and reloads
 * from the first page. initData attaches the adapter that initListener creates, so it relies on
 * initListener having run first.
 */
package com.ralretia.cc.uis.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.MyCollectListAdapter;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.CEConstant;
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
 * 我的收藏
 */
@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;
	@ViewInject(R.id.my_collect_list)
	private PullToRefreshListView my_collect_list;

	private MyCollectListAdapter myCollectListAdapter;

	List<Likes> lists = new ArrayList<Likes>();
	/**
	 * -1 means no page is loaded, so the next request omits last_id and replaces lists; after a
	 * page arrives it holds the id of the last favourite received.
	 */
	private long lastId = -1;
	/**
	 * Owner of the listed favourites, read from the extras in initData; deletion uses the
	 * signed-in user's id instead.
	 */
	private long user_id;
	private int pagesize = 10;

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
		// The adapter is created here because the delete callback further down is registered on
		// it.
		myCollectListAdapter = new MyCollectListAdapter(this);

		my_collect_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		my_collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getLikes();
			}
		});

		my_collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one higher than lists indices, so position 1 reads lists index 0.
				Likes bean = lists.get(position - 1);
				Bundle bundle = new Bundle();
				// Type 1 carries a company object and type 2 a target user id; any type not listed
				// opens nothing.
				switch (bean.getType()) {
					case 1:// 个人收藏公司
						bundle.putSerializable("company", bean.getCompany());
						startActivity(CompanyInfoActivity.class, bundle);
						break;

					case 2:// 个人收藏个人
						bundle.putLong("user_id", bean.getTarget_id());
						startActivity(ContactDetailsActivity.class, bundle);
						break;
					// Types 3 (purchase), 4 (sale) and 5 wrap a status, and the screen opened depends
					// on the status's own type.
					case 3:
					case 4:
					case 5:
						Statuses statuses = bean.getStatuses();
						User user = statuses.getUser();
						switch (statuses.getType()) {
							case 1:// 公司动态
								bundle.putSerializable("statuses", statuses);
								// Opened for a result with request code STATUSES_DELETE.
								startActivityForResult(CEConstant.STATUSES_DELETE, CompanyDynamicDetailActivity.class, bundle);
								break;
							case 2:// 转发失败
								bundle.putInt("type", 0);
								bundle.putInt("source_type", 1);
								bundle.putSerializable("statuses", statuses);
								// When the favourite's user id equals the status author's id,
								// MyDynamicDetailActivity opens for a result; otherwise, including
								// when the status has no user, TransFailedDetailActivity opens.
								if (user != null && bean.getUser_id() == user.getId()) {
									startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
								} else {
									startActivity(TransFailedDetailActivity.class, bundle);
								}
								break;
							case 3:// 转移失败
								// Same routing as case 2, but the "type" extra is 1 instead of 0,
								// which is what tells the detail screens which failure kind they
								// show.
								bundle.putInt("type", 1);
								bundle.putInt("source_type", 1);
								bundle.putSerializable("statuses", statuses);
								if (user != null && bean.getUser_id() == user.getId()) {
									startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
								} else {
									startActivity(TransFailedDetailActivity.class, bundle);
								}
								break;
							case 4:
								bundle.putSerializable("company", statuses.getCompany());
								startActivity(CompanyInfoActivity.class, bundle);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		});

		myCollectListAdapter.onIAdapterClick(new IAdapterClick() {
			@Override
			public void onClick(final int position, int type) {
				new AlertDialog.Builder(MyCollectActivity.this).setTitle("取消收藏").setMessage("确认取消收藏？").setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming passes the favourite's own id, not its position, to the
						// delete request.
						deleteLikes(lists.get(position).getId());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling leaves lists unchanged and only redraws the rows.
						myCollectListAdapter.notifyDataSetChanged();
					}
				}).create().show();
			}

			@Override
			public void onRefresh(int position) {

			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		my_collect_list.setAdapter(myCollectListAdapter);
		// The launching intent must carry extras; without an "id" entry getLong yields 0.
		user_id = getIntent().getExtras().getLong("id");
		getLikes();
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
	 * 获取我的收藏列表
	 */
	private void getLikes() {
		StringBuffer param = new StringBuffer("/users/");
		param.append(user_id);
		param.append("/likes");
		// For user 5 with lastId 30 the path is /users/5/likes?pagesize=10&last_id=30.
		param.append("?pagesize=").append(pagesize);
		if (lastId != -1) {
			param.append("&last_id=").append(lastId);
		}
		showDialog("获取我的收藏中...");
		RequestManager.getParseClass(param.toString(), "likes", new ResponseClassListener() {

			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);
				dismissDialog();
				List<Likes> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Likes>>() {
				}.getType());
				// Only a first-page response replaces lists; later pages append to it.
				if (lastId == -1) {
					lists.clear();
				}
				// An empty first page still pushes the emptied list so old rows vanish; an empty
				// later page keeps what is shown.
				if (temp.isEmpty()) {
					Utils.showToast(getApplicationContext(), R.string.list_empty);
					if (lastId == -1) {
						myCollectListAdapter.setData(lists);
					}
				} else {
					lists.addAll(temp);
					// The cursor becomes the id of the last favourite received, which the next
					// pull sends as last_id.
					lastId = lists.get(lists.size() - 1).getId();
					myCollectListAdapter.setData(lists);
				}
				// Stopping the refresh indicator on every outcome keeps the list from staying in
				// its refreshing state.
				my_collect_list.onRefreshComplete();
			}

			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				dismissDialog();
				my_collect_list.onRefreshComplete();
				Utils.showToast(getApplicationContext(), errorMsg);
			}

			@Override
			public void onFailure(VolleyError e) {
				super.onFailure(e);
				dismissDialog();
				my_collect_list.onRefreshComplete();
				Utils.showToast(getApplicationContext(), R.string.warning_server_error);
			}
		});
	}

	/**
	 * 删除收藏
	 * @param like_id
	 */
	private void deleteLikes(final long like_id) {
		StringBuffer param = new StringBuffer("/users/");
		// The path uses the signed-in user's id, not user_id, so the request always targets the
		// current user's own favourites.
		param.append(CEApp.getInstance().getCurrentUser().getId());
		param.append("/likes/");
		param.append(like_id);
		showDialog("取消收藏中，请稍后...");
		RequestManager.deleteParseClass(param.toString(), "likes", new ResponseClassListener() {

			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);
				dismissDialog();
				// Resetting the cursor makes getLikes fetch the first page and replace lists, so
				// the removed entry drops out of the rows.
				lastId = -1;
				getLikes();
				Utils.showToast(getApplicationContext(), "删除收藏成功");
			}

			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				// On either failure path nothing is reloaded and the list stays as it was.
				dismissDialog();
				Utils.showToast(getApplicationContext(), errorMsg);
			}

			@Override
			public void onFailure(VolleyError e) {
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(getApplicationContext(), R.string.warning_server_error);
			}
		});

	}
}
