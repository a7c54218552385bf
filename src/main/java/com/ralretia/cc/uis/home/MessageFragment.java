/*
 * Shows the signed-in user's conversation list, which is loaded page by page from the server into
 * messageList and displayed by the adapter. Every full reload sets lastId to -1 and then calls
 * getMessage. Pulling up from the list's end calls getMessage with the lastId left by the previous
 * page, so the new rows are appended. Tapping a row opens a chat screen for that friend, and a
 * successful return reloads from the first page. A long press hands the row's index to a delete
 * popup, and deleteRecord reloads the list once the server confirms the removal.
 */
package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.MessageListAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Message;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.MsgDeletePopup;
import com.ralretia.cc.uis.message.ContactPersonDialogActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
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

/**
 * 消息首页
 * 
 */
public class MessageFragment extends BaseFragment {
	private static MessageFragment instance;
	@ViewInject(R.id.message_list)
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MessageListAdapter messageListAdapter;

	// 当前登录用户
	private User user;
	// 用户消息列表
	private List<Message> messageList = new ArrayList<Message>();

	// 记录最后一个消息ID
	private long lastId = -1;
	// 删除会话记录的弹窗
	private MsgDeletePopup msgDeletePopup;
	private IFragmentChange mFragmentChange;
	// 分页大小
	private int pagesize = 10;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call, so
	 * its list, cursor and user survive between uses.
	 */
	public static MessageFragment getInstance() {
		if (instance == null) {
			instance = new MessageFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IFragmentChange; otherwise this cast throws
		// ClassCastException when the fragment is attached.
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
		// 获取当前登录用户
		user = CEApp.getInstance().getCurrentUser();
		// Resetting lastId before fetching makes the request start at the first page and makes its
		// response replace messageList instead of extending it.
		lastId = -1;
		// The list view exists only after onCreateView has injected it; until then only the user
		// is refreshed and no request is sent from here.
		if (pullToRefreshListView != null) {
			getMessage();
		}
		AppLog.e("update");
	}

	@Override
	public void updateNet(Bundle bundle) {
		super.updateNet(bundle);
		// 获取当前登录用户
		user = CEApp.getInstance().getCurrentUser();
		// Same first-page reload as updateNet(); the bundle is only passed on to the base class.
		lastId = -1;
		if (pullToRefreshListView != null) {
			getMessage();
		}
		AppLog.e("update bundle");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		// Fills the @ViewInject fields such as pullToRefreshListView from the inflated layout;
		// initListener and initData dereference them, so this must happen first.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initListener() {
		super.initListener();
		listView = pullToRefreshListView.getRefreshableView();
		// Only pull-up at the bottom is enabled, so a pull asks for the page after lastId, the id
		// of the last message already loaded.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getMessage();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(MessageFragment.class.getName(), true);
				// List positions run one ahead of messageList indexes, so tapping position 1 opens
				// messageList.get(0).
				Message message = messageList.get(position - 1);
				bundle.putString("name", message.getFriend().getName());
				bundle.putLong("frinds_id", message.getFriend_id());
				// The result comes back to onActivityResult under CHAT_MESSAGE, where only
				// RESULT_OK triggers a reload.
				startActivityForResult(CEConstant.CHAT_MESSAGE, ContactPersonDialogActivity.class,
						bundle);
			}
		});
		// 长按删除对话记录
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is built once, anchored to the list view, and reused by later long
				// presses.
				if (msgDeletePopup == null) {
					msgDeletePopup = new MsgDeletePopup(MessageFragment.this);
					msgDeletePopup.initPopView(pullToRefreshListView);
				}
				// Passes a messageList index, using the same one-row offset as item clicks.
				msgDeletePopup.deletePos(position - 1);
				// Returning true consumes the long press, so no item click fires for the same
				// touch.
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		messageListAdapter = new MessageListAdapter(activity);
		pullToRefreshListView.setAdapter(messageListAdapter);
		lastId = -1;
		getMessage();
		AppLog.e("initdata");
	}

	// 删除会话记录
	public void deleteMsg(int pos) {
		// pos is a messageList index; the conversation is removed by the friend's id, not by the
		// message's own id.
		deleteRecord(messageList.get(pos).getFriend_id());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回更新
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CEConstant.CHAT_MESSAGE:// 聊天
			lastId = -1;
			getMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取消息列表
	 */
	private void getMessage() {
		// Without a signed-in user no request is sent, but the pull spinner is still stopped so it
		// does not stay visible.
		if (user == null) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();// 收包就刷掉框
			}
			return;
		}

		StringBuilder sb = new StringBuilder("/messages/users/");
		sb.append(user.getId());
		sb.append("/conversations");
		// 分页控制
		sb.append("?pagesize=").append(pagesize);
		// Example: pagesize 10 and lastId 57 build
		// /messages/users/{id}/conversations?pagesize=10&last_id=57; on a fresh load the last_id
		// part is left out.
		if (lastId != -1) {
			sb.append("&last_id=").append(lastId);
		}
		// from keeps the lastId this request was sent with, so the response chooses between
		// replacing and appending by its own page even if lastId changes while it is in flight.
		final long from = lastId;
		RequestManager.getParseClass(sb.toString(), "conversations",
				new ResponseClassListener() {
					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						Gson gson = new Gson();
						List<Message> messages = gson.fromJson(dataBean.toString(),
								new TypeToken<List<Message>>() {
								}.getType());

						// 「不是加载更多」「并且是刷新整个消息列表」
						if (from == -1) {
							messageList.clear();
						}
						// An empty page shows a toast; on a fresh load the cleared list is pushed
						// to the adapter so old rows disappear, while an empty later page leaves
						// the list unchanged.
						if (messages.isEmpty()) {
							Utils.showToast(activity, R.string.list_empty);
							if (from == -1 && messageListAdapter != null) {
								messageListAdapter.setData(messageList);
							}
						} else {
							messageList.addAll(messages);
							// The last message's id becomes the cursor sent as last_id by the next
							// pull-up.
							lastId = messageList.get(messageList.size() - 1)
									.getId();
							if (messageListAdapter != null) {
								messageListAdapter.setData(messageList);
							}
						}
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();// 收包就刷掉框
						}
					}

					@Override
					public void onError(String errorMsg) {
						// Server-reported errors and network failures both stop the spinner and
						// leave messageList unchanged.
						super.onError(errorMsg);
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();// 收包就刷掉框
						}
						Utils.showToast(activity, errorMsg);
					}

					@Override
					public void onFailure(VolleyError e) {
						super.onFailure(e);
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();// 收包就刷掉框
						}
						Utils.showToast(activity,
								R.string.warning_server_error);
					}
				});
	}

	// 清空聊天记录
	private void deleteRecord(long id) {

		StringBuilder sb = new StringBuilder();
		sb.append("/messages/delete/").append(id);
		RequestManager.getParseClass(sb.toString(), "delete",
				new ResponseClassListener() {
					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						Utils.showToast(activity, "删除成功");
						// After the server confirms the deletion, the first page is reloaded so
						// the removed conversation drops out of the list.
						lastId = -1;
						getMessage();
					}

					@Override
					public void onError(String errorMsg) {
						super.onError(errorMsg);
						Utils.showToast(activity, errorMsg);
					}

					@Override
					public void onFailure(VolleyError e) {
						super.onFailure(e);
						Utils.showToast(activity, "服务器异常，请稍后重试！");
					}
				});
	}
}
