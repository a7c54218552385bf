package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.company_dynamic.RecentlyVisitorActivity;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.home.MeFragment;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab logged out and in; who visited me and who collected me. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    static MeFragment meTab(ChongErActivity home) {
        home.findViewById(R.id.home_bottom_me).performClick();
        return (MeFragment) home.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a list row's view, rows counted from 0 below the pull header. */
    static String rowText(PullToRefreshListView list, int row, int id) {
        ListView lv = list.getRefreshableView();
        return text(lv.getAdapter().getView(row + 1, null, lv), id);
    }

    static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static void clickRow(PullToRefreshListView list, int row) {
        ListView lv = list.getRefreshableView();
        lv.performItemClick(null, row + 1, row);
    }

    @Test
    public void loggedOutShowsLoginThenProfileAndCounts() throws Exception {
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        View me = meTab(home).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_before_login_layout).getVisibility());
        me.findViewById(R.id.login_btn).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        User user = TestHost.registerInApp(standIn.server, "13910130001", "secret");
        shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_after_login_layout).getVisibility());
        assertEquals("13910130001", text(me, R.id.persion_name));
        assertEquals("最近来访", text(me, R.id.recentlyVisitor));

        // someone visits me; coming back from the editor reloads my profile
        JsonObject visitor = TestHost.otherUser(standIn.server, "13910130002");
        TestHost.api("GET", "/users/" + user.getId(), visitor.get("token").getAsString());
        EditPersonTest.leave(home, EditPersonTest.openEditor(home));
        TestHost.waitFor(() -> "最近来访 1".equals(text(me, R.id.recentlyVisitor)));

        // my company has no photos: my card is shared with the app's picture
        TestHost.companyInApp(home, "甲五金");
        me.findViewById(R.id.home_my_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_weixin).performClick();
        TestHost.toastIs("wxsession平台分享成功");
        // each visit of the tab checks the login and binds the push channel again, through one receiver
        home.findViewById(R.id.home_bottom_bar_first).performClick();
        meTab(home);
        long receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.ralretia.cc.action.BAIDUPUSH.ID")).count();
        assertEquals(1, receivers);
    }

    @Test
    public void visitorsAndFansListTheOtherUser() throws Exception {
        User user = TestHost.registerInApp(standIn.server, "13910130003", "secret");
        JsonObject other = TestHost.otherUser(standIn.server, "13910130004");
        String token = other.get("token").getAsString();
        TestHost.api("GET", "/users/" + user.getId(), token);
        TestHost.api("POST", "/users/" + other.get("id").getAsLong() + "/likes", token,
                "type", "2", "target_id", String.valueOf(user.getId()));

        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        meTab(home).getView().findViewById(R.id.recentlyVisitor).performClick();
        Intent toVisitors = shadowOf(home).getNextStartedActivity();
        RecentlyVisitorActivity visitors = Robolectric.buildActivity(RecentlyVisitorActivity.class, toVisitors).setup().get();
        PullToRefreshListView visitList = (PullToRefreshListView) visitors.findViewById(R.id.visitor_me_list);
        TestHost.waitFor(() -> rows(visitList) == 1);
        assertEquals("13910130004|13910130004", rowText(visitList, 0, R.id.visitor_name));
        clickRow(visitList, 0);
        Intent contact = shadowOf(visitors).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(other.get("id").getAsLong(), contact.getLongExtra("user_id", 0));

        ((RadioButton) visitors.findViewById(R.id.companyDoucment)).setChecked(true);
        PullToRefreshListView fans = (PullToRefreshListView) visitors.findViewById(R.id.collection_me_list);
        TestHost.waitFor(() -> rows(fans) == 1);
        assertEquals("13910130004|13910130004", rowText(fans, 0, R.id.visitor_name));
        clickRow(fans, 0);
        assertEquals(other.get("id").getAsLong(), shadowOf(visitors).getNextStartedActivity().getLongExtra("user_id", 0));
    }
}
