/*
 * Splash screen that waits delay_time and then opens either the guide or the home activity,
 * choosing by the stored "isFirst" preference. The choice is posted as a delayed message to the
 * handler. On the home path the handler loads three notification flags from preferences into
 * CEConstant. On the guide path it stores default values for those flags and marks the guide as
 * seen.
 */
package com.ralretia.cc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.uis.guide.GuideActivity;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;
import com.ralretia.cc.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

public class SplashActivity extends BaseActivity {
	private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    
    /**
     * Milliseconds both paths wait; 3000 gives a three-second splash on first and later launches
     * alike.
     */
    private int delay_time = 3000;
    private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UpdateConfig.setDebug(true);
		Utils.checkFileDir();

		// the stored "isFirst" flag is set once the guide has opened
		isFirst = !SharePreferenceKeeper.getBooleanValue(this, "isFirst");
		if(isFirst) {
			handler.sendEmptyMessageDelayed(GO_GUIDE, delay_time);
		}else {
			handler.sendEmptyMessageDelayed(GO_HOME, delay_time);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early opens nothing after it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GO_HOME:
				CEConstant.new_msg_remind = SharePreferenceKeeper.getBooleanValue(getApplicationContext(), "new_msg_remind");
				CEConstant.prompt_bell = SharePreferenceKeeper.getBooleanValue(getApplicationContext(), "prompt_bell");
				CEConstant.prompt_vibration = SharePreferenceKeeper.getBooleanValue(getApplicationContext(), "prompt_vibration");
				startActivity(ChongErActivity.class, true);
				break;

			case GO_GUIDE:
				// Written before the guide starts, so the next launch reads true, computes isFirst
				// = !true = false and takes GO_HOME.
				SharePreferenceKeeper.keepBooleanValue(getApplicationContext(), "isFirst", true);
				startActivity(GuideActivity.class, true);
				// First-run defaults: reminders and bell on, vibration off. They are saved below
				// so that GO_HOME on later launches reads the same values back.
				CEConstant.new_msg_remind = true;
				CEConstant.prompt_bell = true;
				CEConstant.prompt_vibration = false;
				
				SharePreferenceKeeper.keepBooleanValue(getApplicationContext(), "new_msg_remind", CEConstant.new_msg_remind);
				SharePreferenceKeeper.keepBooleanValue(getApplicationContext(), "prompt_bell", CEConstant.prompt_bell);
				// new_msg_remind_first is stored as false here and is not read anywhere in this
				// class.
				SharePreferenceKeeper.keepBooleanValue(getApplicationContext(), "new_msg_remind_first", false);
				SharePreferenceKeeper.keepBooleanValue(getApplicationContext(), "prompt_vibration", CEConstant.prompt_vibration);
				break;
			}
		}
	};
}
