/*
 * Hosts the home screen's five tab fragments and keeps the bottom radio bar in step with them.
 * initFragments builds three lookups keyed by fragment class name: the inherited mapFragments of
 * instances, radio id to name, and name back to radio id. Taps on the bar switch fragments through
 * switchFragmen. Other code switches through setId, which sets isOutChange so the check event it
 * causes is ignored. initData starts push work, checks for updates, opens the home tab and tries a
 * stored-credential login when no user is held; back needs two presses within two seconds to
 * finish.
 */
package com.ralretia.cc.uis.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseChangeFragments;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;
import com.ralretia.cc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_chong_er)
public class ChongErActivity extends BaseChangeFragments implements
		IFragmentChange {
	/**
	 * Static, so the two-press window is shared by every instance of this activity; a timer resets
	 * it to false 2000 ms after the first press.
	 */
	private static Boolean isExit = false;
	@ViewInject(R.id.home_bottom_bar)
	private RadioGroup home_bottom_bar;
	/**
	 * Radio-button id to the class-name key used for switchFragmen.
	 */
	private SparseArray<String> fragments = new SparseArray<String>();
	/**
	 * Reverse of fragments: class name to radio-button id, used by setId and by the login redirect
	 * in the listener.
	 */
	private Map<String, Integer> nameBottomBtns = new HashMap<String, Integer>();
	/**
	 * Set by setId just before it checks a button itself, so the listener swallows that one change
	 * event instead of switching a second time.
	 */
	private boolean isOutChange = false;

	@Override
	protected void initView() {
		super.initView();
		initFragments();
	}

	@Override
	protected void initListener() {
		super.initListener();
		home_bottom_bar
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						AppLog.e(isOutChange + "  :  "
								+ fragments.get(checkedId));
						// With isOutChange set, setId has already switched the fragment, so this
						// event only clears the flag.
						if (!isOutChange) {
							if (checkedId != R.id.home_bottom_message) {
								switchFragmen(fragments.get(checkedId));
							} else {
								// The message tab needs a login; otherwise a login prompt is shown
								// and the Me button is checked, which re-enters this listener and
								// switches to MeFragment.
								if (CEConstant.isLogin) {
									switchFragmen(fragments.get(checkedId));
								} else {
									Utils.showToast(
											ChongErActivity.this.getApplicationContext(),
											"请先登录");
									home_bottom_bar
											.check(nameBottomBtns
													.get(MeFragment.class
															.getName()));
								}
							}
						} else {
							isOutChange = false;
						}
					}
				});
	}

	@Override
	protected void initData() {
		super.initData();
		// The api_key value is read from the app's metadata by Utils.getMetaValue.
		PushManager.startWork(getApplicationContext(),
				0, Utils.getMetaValue(this,
						"api_key"));
		switchFragmen(HomeFragment.class.getName());
		UmengUpdateAgent.update(this);
		// Auto login is attempted only when the app holds no current user.
		if (CEApp.getInstance().getCurrentUser() == null) {
			autoLogin();
		}
	}

	private void initFragments() {
		// Fully qualified class names are the keys, so one string indexes mapFragments, fragments
		// and nameBottomBtns alike.
		mapFragments.put(HomeFragment.class.getName(), new HomeFragment());
		mapFragments.put(SearchFragment.class.getName(), new SearchFragment());
		mapFragments.put(CompanyDynamicFragment.class.getName(),
				new CompanyDynamicFragment());
		mapFragments.put(MessageFragment.class.getName(),
				new MessageFragment());
		mapFragments.put(MeFragment.class.getName(), new MeFragment());
		fragments.append(R.id.home_bottom_bar_first,
				HomeFragment.class.getName());
		fragments.append(R.id.home_bottom_bar_search,
				SearchFragment.class.getName());
		fragments.append(R.id.home_bottom_company_dynamic,
				CompanyDynamicFragment.class.getName());
		fragments.append(R.id.home_bottom_message,
				MessageFragment.class.getName());
		fragments.append(R.id.home_bottom_me, MeFragment.class.getName());
		nameBottomBtns.put(HomeFragment.class.getName(),
				R.id.home_bottom_bar_first);
		nameBottomBtns.put(SearchFragment.class.getName(),
				R.id.home_bottom_bar_search);
		nameBottomBtns.put(CompanyDynamicFragment.class.getName(),
				R.id.home_bottom_company_dynamic);
		nameBottomBtns.put(MessageFragment.class.getName(),
				R.id.home_bottom_message);
		nameBottomBtns.put(MeFragment.class.getName(), R.id.home_bottom_me);
	}

	/**
	 * Only the String overloads switch fragments; this integer form does nothing.
	 */
	@Override
	public void setId(int id) {

	}

	@Override
	public void setId(String id) {
		// A button already checked fires no change, which would leave the flag set.
		isOutChange = home_bottom_bar.getCheckedRadioButtonId() != nameBottomBtns.get(id);
		// The switch happens first; the check below then fires the listener, which only clears
		// isOutChange.
		switchFragmen(id);
		home_bottom_bar.check(nameBottomBtns.get(id));
	}

	@Override
	public void setId(String id, Bundle bundle) {
		// A button already checked fires no change, which would leave the flag set.
		isOutChange = home_bottom_bar.getCheckedRadioButtonId() != nameBottomBtns.get(id);
		// Same flow as setId(String), with the bundle handed on to switchFragmen.
		switchFragmen(id, bundle);
		home_bottom_bar.check(nameBottomBtns.get(id));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null when the request code is not a scan request, and only
		// those results go to super.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (scanResult != null) {
			// Null contents means the scan was cancelled.
			if (scanResult.getContents() == null) {
				Log.d("MainActivity", "Cancelled scan");
				Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
			} else {
				Log.d("MainActivity", "Scanned");
				Toast.makeText(this,
						"Scanned: " + scanResult.getContents(),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Log.d("MainActivity", "Weird");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			exitBy2Click();
		return false;
	}

	private void exitBy2Click() {
		// Example: presses at 0 ms and 1500 ms finish the activity; presses at 0 ms and 2500 ms
		// only show the prompt twice, because the timer cleared isExit at 2000 ms.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {			
			finish();
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// The password comes through getSecretValue; both values must be non-empty or no request
		// is sent.
		String loginName = SharePreferenceKeeper.getStringValue(
				getApplicationContext(), "loginName");
		String pwd = SharePreferenceKeeper.getSecretValue(
				getApplicationContext(), "loginPwd");
		if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(pwd)) {
			RequestParams params = new RequestParams();
			params.put("phonenumber", loginName);
			params.put("password", pwd);
			// Only onResult is overridden: the JSON payload becomes the app's current User and
			// CEConstant.isLogin is set, which opens the message tab.
			RequestManager.postParseClass("/account/login",
					"login", params, new ResponseClassListener() {
						@Override
						public void onResult(JsonElement dataBean) {
							super.onResult(dataBean);
							dismissDialog();
							Gson gson = new Gson();
							User user = gson.fromJson(dataBean.toString(),
									User.class);
							CEApp.getInstance().setUser(user);
							CEConstant.isLogin = true;
						}
					});
		}
	}
}
