/*
 * Shows two HTML pages bundled in the app's assets, an agreement and an about page, each in its
 * own WebView, under a title bar whose left button closes the screen. Both initListener and
 * initData use the injected view fields, so they depend on injection having run first.
 */
package com.ralretia.cc.uis.me;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于Chungr界面
 * 
 */
@ContentView(R.layout.activity_about_chungr)
public class AboutChungrActivity extends BaseActivity implements
		DefineTitleNaviCheckbox.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;

	@ViewInject(R.id.about_ralretia)
	private WebView about_ralretia;
	@ViewInject(R.id.agreement)
	private WebView agreement;

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		WebSettings settings = agreement.getSettings();
		// Overview mode together with a wide viewport makes the agreement page fit the WebView
		// width. Only the agreement view gets these settings; the about view keeps its defaults.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		agreement.loadUrl("file:///android_asset/html/agreement.html");
		about_ralretia.loadUrl("file:///android_asset/html/about.html");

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
}
