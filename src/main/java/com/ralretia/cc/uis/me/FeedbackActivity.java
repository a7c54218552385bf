/*
 * When the start button is tapped, sends the text of two input fields, the feedback body and a
 * contact, to the server as the current user's feedback, then reports the outcome in a toast. The
 * title bar's left button closes the screen. The screen stays open after a successful submit.
 */
package com.ralretia.cc.uis.me;

import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈
 * 
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements
		DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;
	@ViewInject(R.id.feedback_content)
	private EditText feedback_content;
	@ViewInject(R.id.feedback_contact)
	private EditText feedback_contact;
	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@OnClick({R.id.start_btn})
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.start_btn:
			// Both fields are sent as typed, including empty strings; nothing is checked before
			// the request.
			sendFeedback(feedback_content.getText().toString(), feedback_contact.getText().toString());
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
	/**
	 * 提交反馈
	 * @param feedback_content
	 * @param feedback_contact
	 */
	private void sendFeedback(String feedback_content, String feedback_contact) {
		// The user id forms the request path, so id 42 posts to "/users/42/feedback". This needs a
		// current user to be set.
		long userId = CEApp.getInstance().getCurrentUser().getId();
		RequestParams params = new RequestParams();
		// title is always sent as an empty string; only content and contact carry the user's
		// input.
		params.put("title", "");
		params.put("content", feedback_content);
		params.put("contact", feedback_contact);

		// The progress dialog is dismissed on success, error and failure alike.
		showDialog("意见提交中...");
		RequestManager.postParseClass("/users/" + userId + "/feedback", "feedback", params, new ResponseClassListener() {

			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);

				dismissDialog();

				Utils.showToast(getApplicationContext(), "您的意见已经提交成功");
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
