/*
 * Shows a titled page built from the launching intent's extras. A url is loaded into the WebView;
 * only when url is empty is the HTML text in content rendered in a TextView, with the WebView
 * hidden. The title bar's left button closes the screen.
 */
package com.ralretia.cc.uis.home;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity implements
		DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;
	@ViewInject(R.id.webView)
	private WebView webView;
	private String title;
	private String url;
	@ViewInject(R.id.webViewContent)
	private TextView webViewContent;
	// 文章内容有可能是文本
	private String content;

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			url = bundle.getString("url");
			content = bundle.getString("content");
			titleNavi.setTitle(title);
			// With neither url nor content present, both views keep their layout defaults and
			// nothing is loaded.
			if (TextUtils.isEmpty(url)) {
				// 看看内容是否存在？
				if (!TextUtils.isEmpty(content)) {
					webViewContent.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					// Html.fromHtml turns the markup into styled text that the TextView can
					// display.
					webViewContent.setText(Html.fromHtml(content));
				}
			} else {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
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
}
