package com.ralretia.cc.uis.me;

import android.widget.RadioButton;

import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.CEConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Log out from the settings; the app is logged out everywhere. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void logOutFromSettingsThenMessagesAskForLogin() throws Exception {
        TestHost.registerInApp(standIn.server, "13900000011", "secret");
        ChongErActivity home = TestHost.logOutInApp();

        assertFalse(CEConstant.isLogin);
        assertNull(CEApp.getInstance().getCurrentUser());
        ((RadioButton) home.findViewById(R.id.home_bottom_message)).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ((RadioButton) home.findViewById(R.id.home_bottom_bar_first)).performClick();
        home.findViewById(R.id.home_release_dynamic).performClick();
        assertEquals(home.getString(R.string.warning_login), ShadowToast.getTextOfLatestToast());
    }
}
