package com.ralretia.cc.uis.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.me.PhoneAuthActivity;
import com.ralretia.cc.uis.me.SettingActivity;
import com.ralretia.cc.utils.CEConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-login, reset password, QQ / WeChat login, verify a phone number. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    /** The app starts again: nothing in memory, the stored credentials kept. */
    private static void restartApp() {
        CEApp.getInstance().setUser(null);
        CEConstant.isLogin = false;
    }

    private static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void storedCredentialsLogInOnTheHomeScreenAndTheLoginScreen() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_query_btn);
        assertEquals(login.getString(R.string.warning_phone), ShadowToast.getTextOfLatestToast());
        long id = TestHost.registerInApp(standIn.server, "13900000021", "secret").getId();

        restartApp();
        Robolectric.setupActivity(ChongErActivity.class);
        TestHost.waitFor(() -> CEConstant.isLogin);
        assertEquals(id, CEApp.getInstance().getCurrentUser().getId());

        restartApp();
        Activity again = Robolectric.setupActivity(LoginActivity.class);
        TestHost.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(id, CEApp.getInstance().getCurrentUser().getId());
        LoginActivityTest.assertSealed("secret");
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogInWithTheNewOne() throws Exception {
        TestHost.otherUser(standIn.server, "13900000022");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.forgot_passwd_btn);
        click(login, R.id.login_query_btn);
        assertEquals(login.getString(R.string.warning_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.forgot_password_phone, "13900000022");
        click(login, R.id.login_query_btn);
        assertEquals(login.getString(R.string.warning_verifi), ShadowToast.getTextOfLatestToast());
        click(login, R.id.verifi_code_click);
        toastIs("发送成功");
        type(login, R.id.verifi_code_content, standIn.server.lastSmsCode("13900000022"));
        click(login, R.id.login_query_btn);
        assertEquals(login.getString(R.string.warning_pwd_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.forgot_password_1, "newsecret");
        click(login, R.id.login_query_btn);
        toastIs("修改密码成功");

        type(login, R.id.login_password, "newsecret");
        click(login, R.id.login_query_btn);
        TestHost.waitFor(login::isFinishing);
        assertEquals("13900000022", CEApp.getInstance().getCurrentUser().getPhonenumber());
    }

    @Test
    public void qqAndWeChatLoginRegisterOnceEachAndFindTheAccountAgain() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        tap(login, "QQ登录");
        TestHost.waitFor(login::isFinishing);
        long qq = CEApp.getInstance().getCurrentUser().getId();

        restartApp();
        Activity second = Robolectric.setupActivity(LoginActivity.class);
        tap(second, "QQ登录");
        TestHost.waitFor(second::isFinishing);
        assertEquals(qq, CEApp.getInstance().getCurrentUser().getId());

        restartApp();
        Activity weixin = Robolectric.setupActivity(LoginActivity.class);
        tap(weixin, "微信登录");
        TestHost.waitFor(weixin::isFinishing);
        assertTrue(CEConstant.isLogin);
        assertNotEquals(qq, CEApp.getInstance().getCurrentUser().getId());
    }

    @Test
    public void verifyAPhoneNumberFromTheSettings() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        tap(login, "QQ登录");
        TestHost.waitFor(login::isFinishing);
        long id = CEApp.getInstance().getCurrentUser().getId();

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.setting_phone_auth);
        Intent next = shadowOf(settings).getNextStartedActivity();
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, next).setup().get();
        click(auth, R.id.start_btn);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.auth_phone, "13900000023");
        click(auth, R.id.verifi_code_click);
        toastIs("发送成功");
        click(auth, R.id.start_btn);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.verifi_code_content, standIn.server.lastSmsCode("13900000023"));
        click(auth, R.id.start_btn);
        TestHost.waitFor(() -> TestHost.api("GET", "/users/" + id, CEApp.token).getAsJsonObject()
                .get("phonenumber") != null);
        JsonObject user = TestHost.api("GET", "/users/" + id, CEApp.token).getAsJsonObject();
        assertEquals("13900000023", user.get("phonenumber").getAsString());
        standIn.server.stop();
        click(auth, R.id.start_btn);
        TestHost.serverErrorShown();
    }
}
