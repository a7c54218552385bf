package com.ralretia.cc.uis.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.home.ChongErActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My colleagues; the settings: leave the company, rate, about and agreement; feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    static SettingActivity openSettings(ChongErActivity home) {
        MeTabTest.meTab(home).getView().findViewById(R.id.title_navi_right_icon).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void colleaguesThenLeaveTheCompany() throws Exception {
        JsonObject[] a = MyCollectTest.userWithCompany(standIn, "13910130041", "己公司", "");
        User user = TestHost.registerInApp(standIn.server, "13910130042", "secret");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        SettingActivity settings = openSettings(home);
        settings.findViewById(R.id.setting_exit_company).performClick();
        assertEquals("当前没有加入公司！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.finish();

        // the company's creator adds me; the Me tab reloads my profile when the editor closes
        TestHost.api("POST", "/company/" + a[1].get("id").getAsLong() + "/users", a[0].get("token").getAsString(),
                "user_id", String.valueOf(user.getId()));
        EditPersonTest.leave(home, EditPersonTest.openEditor(home));
        TestHost.waitFor(() -> CEApp.getInstance().getCurrentUser().getCompany() != null);

        settings = openSettings(home);
        settings.findViewById(R.id.setting_my_colleague).performClick();
        MyColleagueActivity colleagues = next(settings, MyColleagueActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) colleagues.findViewById(R.id.myColleagueList);
        TestHost.waitFor(() -> MeTabTest.rows(list) == 1);
        MeTabTest.clickRow(list, 0);
        assertEquals(a[0].get("id").getAsLong(), shadowOf(colleagues).getNextStartedActivity().getLongExtra("user_id", 0));

        settings.findViewById(R.id.setting_exit_company).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(settings::isFinishing);
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        View me = MeTabTest.meTab(home).getView();
        TestHost.waitFor(() -> CEApp.getInstance().getCurrentUser().getCompany() == null);
        assertEquals("", EditCompanyTest.content(me, R.id.company_name));
        assertEquals(0, TestHost.api("GET", "/users/" + user.getId(), CEApp.token).getAsJsonObject().get("company_id").getAsLong());
    }

    @Test
    public void rateAboutPagesAndFeedback() throws Exception {
        TestHost.registerInApp(standIn.server, "13910130043", "secret");
        SettingActivity settings = openSettings(Robolectric.setupActivity(ChongErActivity.class));
        settings.findViewById(R.id.setting_give_me_socore).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ralretia.cc", rate.getDataString());

        settings.findViewById(R.id.setting_about_ralretia).performClick();
        AboutChungrActivity about = next(settings, AboutChungrActivity.class);
        for (int id : new int[]{R.id.about_ralretia, R.id.agreement}) {
            String url = shadowOf((WebView) about.findViewById(id)).getLastLoadedUrl();
            about.getAssets().open(url.replace("file:///android_asset/", "")).close();
        }

        settings.findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        TestHost.type(feedback, R.id.feedback_content, "希望增加搜索历史");
        TestHost.type(feedback, R.id.feedback_contact, "QQ 10001");
        TestHost.click(feedback, R.id.start_btn);
        TestHost.toastIs("您的意见已经提交成功");
        standIn.server.stop();
        TestHost.click(feedback, R.id.start_btn);
        TestHost.serverErrorShown();
    }

    @Test
    public void settingsRestoredWithNoUserHeldNeitherCrashNorCallTheServer() throws Exception {
        // the app's process restarted on the settings screen: no user in memory
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.setting_my_colleague).performClick();
        assertEquals(settings.getString(R.string.warning_join_company), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.setting_exit_company).performClick();
        assertEquals("当前没有加入公司！", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.exit_login).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(settings::isFinishing);
        assertEquals(2, shadowOf(settings).getResultIntent().getIntExtra("type", 0));
    }
}
