/*
 * Runs sign-in, sign-up, password reset and QQ/WeChat social sign-up on one screen by swapping
 * three panels that are inflated from ViewStubs the first time each is needed. The status field (0
 * login, 1 register, 2 forgot password) decides which panel is visible, what the title-bar buttons
 * do and which request the submit button sends; only changeStatus writes it. Each account request
 * first checks its fields, then posts through RequestManager. On success it stores the parsed User
 * in CEApp, sets CEConstant.isLogin, returns RESULT_OK and finishes. On startup, saved credentials
 * trigger an immediate login.
 */
package com.ralretia.cc.uis.login;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.me.AboutChungrActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;
import com.ralretia.cc.utils.ShareUtils;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.VerifiCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;

import java.util.List;

/**
 * The layout comes from the xUtils ContentView annotation, and the ViewInject fields are bound
 * from that layout instead of by findViewById.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity{

	@ViewInject(R.id.title_navi_left)
	private LinearLayout title_navi_left;

	@ViewInject(R.id.title_navi_name)
	private TextView title_navi_name;
	
	@ViewInject(R.id.title_navi_right_text)
	private TextView title_navi_right_text;
	
	/**
	 * Starts at 0 to match the login panel that initData shows first; changeStatus is the only
	 * method that changes it afterwards.
	 */
	private int status = 0;
	
	/**
	 * Stays null until registerShow first inflates the register panel. accountRegisterPost only
	 * runs in status 1, which cannot be reached without that inflation.
	 */
	private VerifiCode verifiCode ;
	/**
	 * Created on the first social-login tap and reused afterwards; its auth callback is replaced
	 * on every tap.
	 */
	private ShareUtils shareUtils;
	
	@Override
	protected void initData() {
		super.initData();
		// This must run before the auto-login branch, because it inflates the login stub and
		// assigns login_username, which the else branch writes to.
		loginShow(true);
		
		//自动登陆
		String loginName = SharePreferenceKeeper.getStringValue(getApplicationContext(), "loginName");
		String pwd 		 = SharePreferenceKeeper.getSecretValue(getApplicationContext(), "loginPwd");
		if(!TextUtils.isEmpty(loginName)&&!TextUtils.isEmpty(pwd)){
			directLoginPost(loginName,pwd);
		}else{
			if(!TextUtils.isEmpty(loginName)){
				login_username.setText(loginName);
			}
		}
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		
	}
	
	/**
	 * In status 0 the left title button has no case, so tapping it on the login panel does nothing
	 * here.
	 */
	@OnClick({R.id.title_navi_left,R.id.title_navi_right_text,R.id.login_query_btn,R.id.disclaimer})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.title_navi_left:
			switch (status) {
			case 1://注册--》登陆
				changeStatus(0);
				break;
			case 2://忘记密码返回
				changeStatus(0);
				break;

			}
			break;
		case R.id.title_navi_right_text:
			// The right-hand text toggles between login and register; from the forgot-password
			// panel it goes to register, matching the label that changeStatus(2) sets.
			switch (status) {
			case 0://登陆--》注册
				changeStatus(1);
				break;
			case 1://注册--》登陆
				changeStatus(0);
				break;
			case 2://忘记密码
				changeStatus(1);
				break;

			}
			break;
		case R.id.login_query_btn:
			// The keyboard is hidden before dispatching, and the submit button's meaning depends
			// on the current status.
			Utils.hideSoftKeyBoard(this);
			switch (status) {
			case 0:
				accountLoginPost();
				break;
			case 1:
				accountRegisterPost();
				break;
			case 2:
				accountResetPasswordPost();
				break;

			}
			break;
		case R.id.disclaimer://免责声明

			startActivity(AboutChungrActivity.class);
			
			break;
		}
	}
	
	/////登陆页面
	private View loginView;
	private EditText login_username;
	private EditText login_password;
	private TextView forgot_passwd_btn;
	
	/**
	 * The first show inflates the ViewStub and binds its children. Because an inflated stub
	 * removes itself from the hierarchy, later shows only toggle visibility, guarded by the null
	 * check. Hiding before inflation does nothing.
	 */
	private void loginShow(boolean visiable){
		if(visiable){
			if(loginView == null){
				loginView = ((ViewStub)findViewById(R.id.login_stub)).inflate();
				
				login_username = (EditText) loginView.findViewById(R.id.login_username);
				login_password = (EditText) loginView.findViewById(R.id.login_password);
				forgot_passwd_btn = (TextView) loginView.findViewById(R.id.forgot_passwd_btn);
				// setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is
				// switched back on in the next line.
				forgot_passwd_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				forgot_passwd_btn.getPaint().setAntiAlias(true);
				forgot_passwd_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeStatus(2);
						
					}
				});
				
			}else{
				loginView.setVisibility(View.VISIBLE);
			}
		}else if(loginView != null){
			loginView.setVisibility(View.GONE);
		}
	}
	
	/////注册
	private View registerView;
	private EditText register_phone;
	private EditText register_password_1;

	
	/**
	 * Uses the same lazy-inflate pattern as loginShow. The code button reads the phone field at
	 * the moment it is tapped and hands that text to the VerifiCode widget unchecked.
	 */
	private void registerShow(boolean visiable){
		if(visiable){
			if(registerView == null){
				registerView = ((ViewStub)findViewById(R.id.register_stub)).inflate();
				
				register_phone = (EditText) registerView.findViewById(R.id.register_phone);
				register_password_1 = (EditText) registerView.findViewById(R.id.register_password_1);
				
				verifiCode = (VerifiCode) registerView.findViewById(R.id.verfiCode);
				verifiCode.setOnVerClickListener(new VerifiCode.OnVerClickListener() {
					@Override
					public void onClick(View v) {
						verifiCode.accountRequestVerifyCodeGet(register_phone.getText().toString());
					}
				});
				
				
			}else{
				registerView.setVisibility(View.VISIBLE);
			}
		}else if(registerView != null){
			registerView.setVisibility(View.GONE);
		}
	}
	
	/////忘记密码
	private View forgotView;
	private EditText forgot_password_phone;
	private EditText forgot_password_1;
	private VerifiCode forgotVerfiCode;
	

	/**
	 * Uses the same lazy-inflate pattern for the forgot-password panel, with its own VerifiCode
	 * instance.
	 */
	private void forgotShow(boolean visiable){
		if(visiable){
			if(forgotView == null){
				forgotView = ((ViewStub)findViewById(R.id.forgot_message_stub)).inflate();
				forgot_password_phone = (EditText) forgotView.findViewById(R.id.forgot_password_phone);
				forgotVerfiCode = (VerifiCode) forgotView.findViewById(R.id.forgotVerfiCode);
				forgot_password_1 = (EditText) forgotView.findViewById(R.id.forgot_password_1);
				forgotVerfiCode.setOnVerClickListener(new VerifiCode.OnVerClickListener() {
					@Override
					public void onClick(View v) {
						forgotVerfiCode.accountRequestVerifyCodeGet(forgot_password_phone.getText().toString());
					}
				});
				
			}else{
				forgotView.setVisibility(View.VISIBLE);
			}
		}else if(forgotView != null){
			forgotView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 *  重设密码
	 */
	private void accountResetPasswordPost() {
		// Checks run in the order phone, code, password; the first failure shows a toast and no
		// request is sent.
		final String phonenumber = forgot_password_phone.getText().toString();
		String pwd1 = forgot_password_1.getText().toString();
		if (TextUtils.isEmpty(phonenumber)) {
			Utils.showToast(getApplicationContext(), R.string.warning_phone);
		} else if (forgotVerfiCode.isEmpty()) {
			Utils.showToast(getApplicationContext(), R.string.warning_verifi);
		} else if (TextUtils.isEmpty(pwd1)) {
			Utils.showToast(getApplicationContext(), R.string.warning_pwd_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("phonenumber", phonenumber);
			params.put("code", forgotVerfiCode.getVerifiCode());
			params.put("password", pwd1);

			showDialog(null);
			RequestManager.postParseClass("/account/reset-password", "reset-password",
					params, new ResponseClassListener() {

						@Override
						public void onResult(JsonElement dataBean) {
							super.onResult(dataBean);
							dismissDialog();
							Utils.showToast(getApplicationContext(), "修改密码成功");
							// Status 2 can only be reached through the link on the login panel, so
							// login_username is already bound here. The username is pre-filled
							// with the phone number, and the password field is left unchanged.
							changeStatus(0);
							login_username.setText(phonenumber);
						}

						@Override
						public void onError(String errorMsg) {
							super.onError(errorMsg);
							dismissDialog();
							Utils.showToast(getApplicationContext(), errorMsg);
						}
					});
		}
	}
	
	
	/**
	 * 直接登陆
	 * @param loginName
	 * @param loginPwd
	 */
	private void directLoginPost(final String loginName,final String loginPwd) {
		// Used by auto-login; it does no field checks because initData has already rejected empty
		// values. On success it saves the same credentials again.
		RequestParams params = new RequestParams();
		params.put("phonenumber", loginName);
		params.put("password", loginPwd);
		showDialog("正在登录中...");

		RequestManager.postParseClass("/account/login", "login", params,
				new ResponseClassListener() {

					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						dismissDialog();
						SharePreferenceKeeper.keepStringValue(getApplicationContext(),"loginName", loginName);
						SharePreferenceKeeper.keepSecretValue(getApplicationContext(),"loginPwd",loginPwd);
						// The User is parsed from the response's JSON text, which is produced by
						// toString on the element.
						Gson gson = new Gson();
						User user = gson.fromJson(dataBean.toString(), User.class);
						CEApp.getInstance().setUser(user);
						CEConstant.isLogin = true;
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError(String errorMsg) {
						super.onError(errorMsg);
						dismissDialog();
						Utils.showToast(getApplicationContext(), errorMsg);
					}
				});
	}
	
	/**
	 * 登陆
	 */
	private void accountLoginPost() {
		// Sends the same request as directLoginPost, but takes its values from the form and logs
		// the raw response.
		final String loginPhone = login_username.getText().toString();
		final String pwd1 = login_password.getText().toString();
		if (TextUtils.isEmpty(loginPhone)) {
			Utils.showToast(getApplicationContext(), R.string.warning_phone);
		} else if (TextUtils.isEmpty(pwd1)) {
			Utils.showToast(getApplicationContext(), R.string.warning_pwd_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("phonenumber", loginPhone);
			params.put("password", pwd1);
			showDialog("正在登录中...");

			RequestManager.postParseClass("/account/login", "login", params,
					new ResponseClassListener() {

						@Override
						public void onResult(JsonElement dataBean) {
							super.onResult(dataBean);
							AppLog.e(dataBean.toString());
							dismissDialog();
							// Credentials are saved only after a successful login, so the next
							// launch logs in automatically with them.
							SharePreferenceKeeper.keepStringValue(getApplicationContext(),"loginName", loginPhone);
							SharePreferenceKeeper.keepSecretValue(getApplicationContext(),"loginPwd",pwd1);
							Gson gson = new Gson();
							User user = gson.fromJson(dataBean.toString(), User.class);
							CEApp.getInstance().setUser(user);
							CEConstant.isLogin = true;
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError(String errorMsg) {
							super.onError(errorMsg);
							dismissDialog();
							Utils.showToast(getApplicationContext(), errorMsg);
						}
					});
		}
	}
	
	
	/**
	 * 注册
	 */
	private void accountRegisterPost() {
		// Uses the same three checks as the reset flow. No progress dialog is shown here, so
		// neither callback dismisses one.
		final String phonenumber = register_phone.getText().toString();
		final String pwd1 = register_password_1.getText().toString();
		if (TextUtils.isEmpty(phonenumber)) {
			Utils.showToast(getApplicationContext(), R.string.warning_phone);
		} else if (verifiCode.isEmpty()) {
			Utils.showToast(getApplicationContext(), R.string.warning_verifi);
		} else if (TextUtils.isEmpty(pwd1)) {
			Utils.showToast(getApplicationContext(), R.string.warning_pwd_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("phonenumber", phonenumber);
			params.put("code", verifiCode.getVerifiCode());
			params.put("password", pwd1);
			
			

			RequestManager.postParseClass("/account/register", "register",
					params, new ResponseClassListener() {

						@Override
						public void onResult(JsonElement dataBean) {
							super.onResult(dataBean);
							Gson gson = new Gson();
							// This parses the JsonElement tree directly, unlike the login
							// callbacks, which go through its string form.
							User user = gson.fromJson(dataBean, User.class);
							CEApp.getInstance().setUser(user);
							CEConstant.isLogin = true;
							SharePreferenceKeeper.keepStringValue(getApplicationContext(),"loginName", phonenumber);
							SharePreferenceKeeper.keepSecretValue(getApplicationContext(),"loginPwd",pwd1);
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError(String errorMsg) {
							super.onError(errorMsg);
							Utils.showToast(getApplicationContext(), errorMsg);
						}
					});
		}
	}

	/**
	 * 0 login
	 * 1 register
	 * 2 forgot password
	 * @param status
	 */
	private void changeStatus(int status){
		// The old this.status is read to hide the previous panel before the field is overwritten
		// at the end. For example, going from status 2 to changeStatus(1) hides the forgot panel,
		// shows register, and then sets status to 1. Case 2 always hides the login panel, since it
		// is only entered from there.
		switch (status) {
		case 0:
			title_navi_name.setText(R.string.login_login_name);
			title_navi_right_text.setText(R.string.login_register_name);
			switch (this.status) {
			case 1:
				registerShow(false);
				break;
			case 2:
				forgotShow(false);
				break;
			}
			loginShow(true);
			break;
		case 1:
			title_navi_name.setText(R.string.login_register_name);
			title_navi_right_text.setText(R.string.login_has_account_name);
			switch (this.status) {
			case 0:
				loginShow(false);
				break;
			case 2:
				forgotShow(false);
				break;
			}
			registerShow(true);
			break;
		case 2:
			title_navi_name.setText(R.string.login_forgot_password_name);
			title_navi_right_text.setText(R.string.login_register_name);
			loginShow(false);
			forgotShow(true);
			break;
		}
		
		
		// This assignment must stay last. If it moved earlier, the inner switches would see the
		// new value and leave the old panel visible.
		this.status = status;
		
		
		
	}

    /**
     * Installs a fresh auth callback before starting QQ authorisation, so only the handler for the
     * most recent tap runs.
     */
    public void qqLogin(View v){
    	if(shareUtils == null){
    		shareUtils = new ShareUtils(this);
    	}
    	shareUtils.setAuthorInterface(new ShareUtils.AuthorInterface() {
			
			@Override
			public void auth(int status,SHARE_MEDIA type, boolean isAuth,
					List<SnsAccount> mAccounts) {
				// Only a 200 status with a non-null account list proceeds. The first account whose
				// platform is "qq" is registered. If none matches, nothing happens and no message
				// is shown. Any other status shows a toast containing the status code.
				if(status == 200 && mAccounts != null){
					for (SnsAccount snsAccount : mAccounts) {
						if(snsAccount.getPlatform().equals("qq")){
							registerSocial(snsAccount.getUserName(), snsAccount.getPlatform(), snsAccount.getUsid(),
									snsAccount.getAccountIconUrl(),snsAccount.getGender().name(), "");
							return;
						}
					}
				}else{
					Utils.showToast(getApplicationContext(), status+"出差哦");
				}
			}
		});
    	shareUtils.thirdLogin(SHARE_MEDIA.QQ);
    }
    public void weixinLogin(View v){
    	if(shareUtils == null){
    		shareUtils = new ShareUtils(this);
    	}
    	shareUtils.setAuthorInterface(new ShareUtils.AuthorInterface() {
    		
    		@Override
    		public void auth(int status,SHARE_MEDIA type, boolean isAuth,
    				List<SnsAccount> mAccounts) {
    			if(status == 200 && mAccounts != null){
    				for (SnsAccount snsAccount : mAccounts) {
    					// Uses the same logic as qqLogin, but the account must report platform
    					// "wxsession".
    					if(snsAccount.getPlatform().equals("wxsession")){
    						registerSocial(snsAccount.getUserName(), snsAccount.getPlatform(), snsAccount.getUsid(),
									snsAccount.getAccountIconUrl(),snsAccount.getGender().name(), "");
    						return;
    					}
    				}
    			}else{
    				Utils.showToast(getApplicationContext(), status+"出差哦");
    			}
    		}
    	});
    	shareUtils.thirdLogin(SHARE_MEDIA.WEIXIN);
    }
	
	/**
	 * The sex value sent is 0 for "MALE" and 1 for anything else, including unrecognised names.
	 * This flow saves no credentials, so auto-login in initData never covers social accounts.
	 * Unlike the other requests, it also overrides onFailure to dismiss the dialog and show a
	 * generic server-error toast.
	 */
	private void registerSocial(String username, String platform, String sid, String avatar, String sex,
			String token) {
		AppLog.e("username: "+username+"  platform: "+platform+
				" sid: "+sid+"  avatar: "+avatar+
				" sex: "+sex+"  token: "+token);
		
		RequestParams params=new RequestParams();
		params.put("username", username);
		params.put("platform", platform);
		params.put("sid", sid);
		params.put("avatar", avatar);
		if("MALE".equals(sex)){
			params.put("sex", 0);
		}else{
			params.put("sex", 1);
		}
		params.put("token", token);
		showDialog("注册中...");
		RequestManager.postParseClass("/account/social/register", "register", params, 
				new ResponseClassListener() {

					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						dismissDialog();
						Gson gson=new Gson();
						User user=gson.fromJson(dataBean, User.class);
						CEApp.getInstance().setUser(user);
						CEConstant.isLogin = true;
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError(String errorMsg) {
						super.onError(errorMsg);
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
