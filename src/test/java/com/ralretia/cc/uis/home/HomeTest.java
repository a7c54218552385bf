package com.ralretia.cc.uis.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.uis.AnyOrientationCaptureActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.uis.me.MyDynamicDetailActivity;
import com.ralretia.cc.uis.me.MyTransActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.ralretia.cc.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's feed, carousel, shortcuts, QR scan and collecting from a row. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    private ChongErActivity home;

    private HomeFragment homeTab() {
        home = Robolectric.setupActivity(ChongErActivity.class);
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    private static ListView rows(HomeFragment tab, int statuses) throws Exception {
        ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.home_list)).getRefreshableView();
        TestHost.waitFor(() -> rows.getCount() == statuses + 3); // two header rows and the pull footer
        return rows;
    }

    /** Taps the row at that position: the screen it asks for. */
    private Intent tap(ListView rows, int position) {
        rows.performItemClick(null, position, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void feedPagesAndOpensRowsByType() throws Exception {
        String other = TestHost.otherUser(standIn.server, "13910100001").get("token").getAsString();
        long theirs = TestHost.company(other, "甲纺织");
        api("POST", "/company/" + theirs + "/sales", other, "product_name", "纽扣", "qty", "5", "description", "卖纽扣");
        for (int i = 0; i < 9; i++) {
            api("POST", "/company/" + theirs + "/statuses", other, "title", "新品" + i, "content", "内容" + i);
        }
        TestHost.registerInApp(standIn.server, "13910100002", "secret");
        long mine = TestHost.company(CEApp.token, "乙制衣");
        api("POST", "/company/" + mine + "/purchase", CEApp.token, "product_name", "布料", "qty", "100", "description", "求布料");

        HomeFragment tab = homeTab();
        ListView rows = rows(tab, 10);
        TestHost.pull((PullToRefreshListView) tab.getView().findViewById(R.id.home_list), false);
        TestHost.waitFor(() -> rows.getCount() == 13 + 3);

        assertOpens(MyDynamicDetailActivity.class, tap(rows, 2)); // my own purchase
        Intent card = tap(rows, 3);
        assertOpens(CompanyInfoActivity.class, card);
        assertEquals("乙制衣", ((com.ralretia.cc.beans.Company) card.getSerializableExtra("company")).getName());
        Intent status = tap(rows, 4);
        assertOpens(CompanyDynamicDetailActivity.class, status);
        assertEquals("新品8", ((Statuses) status.getSerializableExtra("statuses")).getTitle());
        assertEquals("新品0", ((Statuses) tap(rows, 12).getSerializableExtra("statuses")).getTitle()); // the second page
        Intent sale = tap(rows, 13);
        assertOpens(TransFailedDetailActivity.class, sale);
        assertEquals(1, sale.getIntExtra("type", -1));
        assertOpens(CompanyInfoActivity.class, tap(rows, 14));
    }

    @Test
    public void adOpensItsWebPage() throws Exception {
        HomeFragment tab = homeTab();
        ViewPager ads = tab.getView().findViewById(R.id.vp);
        TestHost.waitFor(() -> ads.getAdapter() != null && ads.getChildCount() == 2);
        ads.getChildAt(0).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("春季采购对接会开幕", ((TextView) web.findViewById(R.id.title_navi_name)).getText().toString());
        assertEquals(standIn.server.root() + "/f/news1.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shortcutsAskForLoginAndCompany() throws Exception {
        HomeFragment tab = homeTab();
        rows(tab, 0);
        for (int shortcut : new int[]{R.id.home_release_dynamic, R.id.home_my_dynamic, R.id.home_my_trade}) {
            tab.getView().findViewById(shortcut).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        tab.getView().findViewById(R.id.home_search_supplier).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()).isVisible());

        TestHost.registerInApp(standIn.server, "13910100003", "secret");
        home.findViewById(R.id.home_bottom_bar_first).performClick();
        tab.getView().findViewById(R.id.home_release_dynamic).performClick();
        assertEquals("请先加入公司", ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.home_my_dynamic).performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertOpens(MyCompanyDynamicActivity.class, mine);
        assertEquals(CEApp.getInstance().getCurrentUser().getId(), mine.getLongExtra("id", 0));
        tab.getView().findViewById(R.id.home_my_trade).performClick();
        assertOpens(MyTransActivity.class, shadowOf(home).getNextStartedActivity());

        long company = TestHost.companyInApp(home, "丙服饰");
        home.findViewById(R.id.home_bottom_bar_first).performClick();
        tab.getView().findViewById(R.id.home_release_dynamic).performClick();
        Intent release = shadowOf(home).getNextStartedActivity();
        assertOpens(ReleaseDynamicActivity.class, release);
        assertEquals(company, release.getLongExtra("company_id", 0));
    }

    @Test
    public void scannedCodesOpenTheirScreens() throws Exception {
        JsonObject other = TestHost.otherUser(standIn.server, "13910100004");
        String token = other.get("token").getAsString();
        long sale = api("POST", "/company/" + TestHost.company(token, "丁五金") + "/sales", token, "product_name", "螺丝",
                "qty", "9").getAsJsonObject().get("id").getAsLong();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the device's beep
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeFragment tab = homeTab();

        Intent user = scan(tab, "http://www.site.example/m/user.html?id=" + other.get("id").getAsLong());
        assertOpens(ContactDetailsActivity.class, user);
        assertEquals(other.get("id").getAsLong(), user.getLongExtra("user_id", 0));
        scan(tab, "http://www.site.example/m/statuses.html?id=" + sale + "&from=qr"); // more parameters after the id
        TestHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent status = shadowOf(home).getNextStartedActivity();
        assertOpens(TransFailedDetailActivity.class, status);
        assertEquals(sale, ((Statuses) status.getSerializableExtra("statuses")).getId());
        Intent web = scan(tab, standIn.server.root() + "/f/news2.html");
        assertOpens(WebViewActivity.class, web);
        assertEquals(standIn.server.root() + "/f/news2.html", web.getStringExtra("url"));
    }

    /** The scan button opens the capture screen, which returns that code's text: the screen the app then asks for. */
    private Intent scan(HomeFragment tab, String code) {
        tab.getView().findViewById(R.id.title_navi_right_icon).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(AnyOrientationCaptureActivity.class, capture).setup();
        Result text = new Result(code, null, null, BarcodeFormat.QR_CODE);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(text, null), null));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void collectAndUncollectFromARow() throws Exception {
        String other = TestHost.otherUser(standIn.server, "13910100005").get("token").getAsString();
        api("POST", "/company/" + TestHost.company(other, "戊电子") + "/statuses", other, "title", "新款", "content", "到货");
        HomeFragment tab = homeTab();
        ListView rows = rows(tab, 2);
        collect(rows).performClick();
        assertEquals("请先登录，才能收藏！", ShadowToast.getTextOfLatestToast());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).isVisible());

        TestHost.registerInApp(standIn.server, "13910100006", "secret");
        String likes = "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes";
        home.findViewById(R.id.home_bottom_bar_first).performClick();
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list is read again
        collect(rows).performClick();
        TestHost.toastIs("收藏成功");
        TestHost.waitFor(() -> liked(rows) != 0); // the list is read again
        assertTrue(collect(rows).isChecked());
        assertEquals(1, api("GET", likes, CEApp.token).getAsJsonArray().size());
        collect(rows).performClick();
        TestHost.toastIs("删除成功");
        TestHost.waitFor(() -> liked(rows) == 0);
        assertFalse(collect(rows).isChecked());
        assertEquals(0, api("GET", likes, CEApp.token).getAsJsonArray().size());
    }

    @Test
    public void aPurchaseCollectedFromARowIsFiledAsAPurchase() throws Exception {
        String other = TestHost.otherUser(standIn.server, "13910100007").get("token").getAsString();
        api("POST", "/company/" + TestHost.company(other, "己五金") + "/purchase", other, "product_name", "螺丝", "qty", "9");
        TestHost.registerInApp(standIn.server, "13910100008", "secret");
        ListView rows = rows(homeTab(), 2);
        collect(rows).performClick();
        TestHost.toastIs("收藏成功");
        JsonObject like = api("GET", "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes", CEApp.token)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(3, like.get("type").getAsInt());
    }

    private static int liked(ListView rows) {
        return ((Statuses) rows.getItemAtPosition(2)).getLike_id();
    }

    /** The collect box of the first row. */
    private static CheckBox collect(ListView rows) {
        return TestHost.row(rows, 2).findViewById(R.id.collect_btn);
    }
}
