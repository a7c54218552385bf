package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J47-J51: trades between the app user's company and another company, through the order screens. */
@RunWith(RobolectricTestRunner.class)
public class MyTransTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();
    /** The other company's user and its company. */
    private String other;
    private long otherCompany;

    @Test
    public void myTradesPageTheListsAndAnswerAPendingRequest() throws Exception {
        twoCompanies();
        long mine = CEApp.getInstance().getUser_2().getCompany().getId();
        for (int i = 0; i < 10; i++) {
            order(CEApp.token, status(other, otherCompany, "purchase", "采购螺丝" + i));
        }
        long asked = order(other, status(CEApp.token, mine, "sales", "出售钢板"));

        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        toastIs(trans.getString(R.string.list_empty)); // no purchase orders
        click(trans, R.id.sale_order);
        PullToRefreshListView list = list(trans, 1);
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals("待确认", row(list, 0, R.id.status_trade_status));
        assertEquals("采购商: 乙贸易公司", row(list, 0, R.id.status_purchaser));
        pullUp(list);
        waitFor(() -> rows(list).getCount() == 11);

        list.getRefreshableView().performItemClick(null, 2, 0); // my own request
        assertEquals("等待对方确认！", ShadowToast.getTextOfLatestToast());
        list.getRefreshableView().performItemClick(null, 1, 0);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs("交易成功");
        waitFor(() -> "进行中".equals(row(list, 0, R.id.status_trade_status)));
        assertEquals(2, api("GET", "/orders/" + asked, other).getAsJsonObject().get("status").getAsInt());

        click(trans, R.id.title_navi_btn);
        ((View) shadowOf(trans.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.home_release_dynamic)).performClick();
        Intent release = shadowOf(trans).getNextStartedActivity();
        assertEquals(ReleaseDynamicActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(mine, release.getExtras().getLong("company_id"));
    }

    /** The app's user registers and makes a company, then logs in again in the app; the other user has one too. */
    private void twoCompanies() throws Exception {
        TestHost.registerInApp(standIn.server, "13910140001", "secret");
        api("POST", "/company/", CEApp.token, "name", "甲机械厂");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_username, "13910140001");
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_query_btn);
        waitFor(login::isFinishing);
        other = TestHost.otherUser(standIn.server, "13910140002").get("token").getAsString();
        otherCompany = api("POST", "/company/", other, "name", "乙贸易公司").getAsJsonObject().get("id").getAsLong();
    }

    private static long status(String token, long company, String kind, String text) throws Exception {
        return api("POST", "/company/" + company + "/" + kind, token, "description", text, "product_name", text,
                "qty", "500").getAsJsonObject().get("id").getAsLong();
    }

    /** A trade request on a status; returns the order's id. */
    private static long order(String token, long status) throws Exception {
        return api("POST", "/orders/", token, "statuses_id", String.valueOf(status), "req_remark", "")
                .getAsJsonObject().get("id").getAsLong();
    }

    private static PullToRefreshListView list(FragmentActivity screen, int page) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().getFragments() != null
                && screen.getSupportFragmentManager().getFragments().size() > page);
        Fragment f = screen.getSupportFragmentManager().getFragments().get(page);
        return (PullToRefreshListView) f.getView().findViewById(R.id.myOrderList);
    }

    private static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String row(PullToRefreshListView list, int i, int id) {
        ListView lv = list.getRefreshableView();
        return ((TextView) rows(list).getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /** Drags the list up to its end, then on past it, as a finger does to load the next page. */
    private static void pullUp(PullToRefreshListView list) {
        int rows = rows(list).getCount();
        for (int n = 0; n < 8 && !list.isRefreshing() && rows(list).getCount() == rows; n++) {
            drag(list, list.getWidth() / 2, list.getHeight() - 10, -(list.getHeight() - 20));
            ShadowLooper.idleMainLooper();
        }
    }

    private static void drag(View v, int x, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
