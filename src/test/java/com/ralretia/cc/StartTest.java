package com.ralretia.cc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralretia.cc.uis.guide.GuideActivity;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, guide, home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestHost.port();
        CEConstant.isLogin = false;
    }

    private Intent afterSplash() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughGuideToHomeAndStoresReminderDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // left before its delay: nothing opens after it, and the next start still shows the guide
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        Intent next = afterSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharePreferenceKeeper.getBooleanValue(context, "new_msg_remind"));
        assertTrue(SharePreferenceKeeper.getBooleanValue(context, "prompt_bell"));
        assertFalse(SharePreferenceKeeper.getBooleanValue(context, "prompt_vibration"));

        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guide_enter).performClick();
        assertEquals(ChongErActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesStraightHome() {
        afterSplash();
        Intent next = afterSplash();
        assertEquals(ChongErActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CEConstant.new_msg_remind);
    }

    @Test
    public void messagesTabNeedsLogin() {
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        RadioGroup bar = home.findViewById(R.id.home_bottom_bar);
        ((RadioButton) home.findViewById(R.id.home_bottom_message)).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.home_bottom_me, bar.getCheckedRadioButtonId());

        ((RadioButton) home.findViewById(R.id.home_bottom_bar_search)).performClick();
        assertTrue(home.getSupportFragmentManager()
                .findFragmentByTag(com.ralretia.cc.uis.home.SearchFragment.class.getName()).isVisible());
    }
}
