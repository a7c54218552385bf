package com.ralretia.cc.uis.guide;

import android.view.View;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 引导页: shown once on the first run, "进入" opens the home screen.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

	@OnClick(R.id.guide_enter)
	public void onClick(View v) {
		startActivity(ChongErActivity.class, true);
	}
}
