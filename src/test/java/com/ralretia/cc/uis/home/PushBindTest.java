package com.ralretia.cc.uis.home;

import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.utils.BPushUtils;
import com.ralretia.cc.utils.CEConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

/** QQ login through the sign-in stand-in, then the Me tab binds the push channel on the server. */
@RunWith(RobolectricTestRunner.class)
public class PushBindTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void qqLoginThenMeTabBindsPushChannel() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.qqLogin(null);
        TestHost.waitFor(login::isFinishing);
        long id = CEApp.getInstance().getCurrentUser().getId();
        assertTrue(CEConstant.isLogin);
        assertFalse(BPushUtils.isBind(login, id));

        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        home.findViewById(R.id.home_bottom_me).performClick();
        TestHost.waitFor(() -> BPushUtils.isBind(home, id));
    }
}
