package com.ralretia.cc.uis.login;

import android.app.Activity;
import android.widget.EditText;

import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with an SMS code, then log in, on the login screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        Activity register = Robolectric.setupActivity(LoginActivity.class);
        click(register, R.id.title_navi_right_text);
        click(register, R.id.login_query_btn);
        assertEquals(register.getString(R.string.warning_phone), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_phone, "13900000002");
        click(register, R.id.login_query_btn);
        assertEquals(register.getString(R.string.warning_verifi), ShadowToast.getTextOfLatestToast());
        click(register, R.id.verifi_code_click);
        toastIs("发送成功");
        type(register, R.id.verifi_code_content, standIn.server.lastSmsCode("13900000002"));
        click(register, R.id.login_query_btn);
        assertEquals(register.getString(R.string.warning_pwd_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_password_1, "secret");
        click(register, R.id.login_query_btn);
        TestHost.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertSealed("secret");

        // logged out with the phone kept: the login screen shows it and needs the password
        CEConstant.isLogin = false;
        SharePreferenceKeeper.keepStringValue(register, "loginPwd", "");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("13900000002", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        click(login, R.id.login_query_btn);
        assertEquals(login.getString(R.string.warning_pwd_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_query_btn);
        TestHost.waitFor(() -> ShadowToast.shownToastCount() > 0
                && !login.getString(R.string.warning_pwd_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_query_btn);
        TestHost.waitFor(login::isFinishing);
        assertTrue(CEConstant.isLogin);
        assertEquals("13900000002", CEApp.getInstance().getCurrentUser().getPhonenumber());
        assertSealed("secret");
    }

    /** The password is kept for auto-login, but not as typed. */
    static void assertSealed(String password) {
        String kept = SharePreferenceKeeper.getStringValue(RuntimeEnvironment.getApplication(), "loginPwd");
        assertFalse(kept.isEmpty());
        assertFalse(kept, kept.contains(password));
    }
}
