package com.ralretia.cc.uis.company_dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.me.DictionaryActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.uis.me.MyDynamicDetailActivity;
import com.ralretia.cc.uis.message.ContactPersonDialogActivity;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A status's detail, a company's page, partners and statuses, follow preferences, trade requests and deals. */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreensTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    private long seller, company, sale;
    private String sellerToken;

    /** Another user's company 甲纺织 with a status, a sale and a purchase that 乙制衣 trades on. */
    private void world() throws Exception {
        JsonObject s = TestHost.otherUser(standIn.server, "13910100021");
        String token = sellerToken = s.get("token").getAsString();
        seller = s.get("id").getAsLong();
        company = TestHost.company(token, "甲纺织");
        String buyer = TestHost.otherUser(standIn.server, "13910100022").get("token").getAsString();
        TestHost.company(buyer, "乙制衣");
        long purchase = post(token, company, "purchase", "product_name", "布料", "qty", "100", "description", "求布料");
        long order = api("POST", "/orders/", buyer, "statuses_id", "" + purchase, "req_remark", "").getAsJsonObject().get("id").getAsLong();
        api("POST", "/orders/" + order + "/approve", token, "remark", "好");
        post(token, company, "statuses", "title", "新品", "content", "到货", "images", standIn.server.root() + "/f/news1.png");
        sale = post(token, company, "sales", "product_name", "纽扣", "qty", "5", "description", "卖纽扣");
    }

    private static long post(String token, long company, String kind, String... form) throws Exception {
        return api("POST", "/company/" + company + "/" + kind, token, form).getAsJsonObject().get("id").getAsLong();
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The page of company id, opened with the company as a list hands it on. */
    private CompanyInfoActivity companyPage(long id) throws Exception {
        Company row = new Gson().fromJson(api("GET", "/company/" + id, CEApp.token).toString(), Company.class);
        return screen(CompanyInfoActivity.class, new Intent().putExtra("company", row));
    }

    /** A company's statuses, opened from its page, once that many rows are in. */
    private ListView statuses(long id, int count) throws Exception {
        Activity list = screen(OtherCompanyDynamicActivity.class, tap(companyPage(id), R.id.companyDynamic));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.company_dynamic_list)).getRefreshableView();
        TestHost.waitFor(() -> rows.getCount() == count + 2);
        return rows;
    }

    private static Intent tap(Activity screen, int id) {
        click(screen, id);
        return next(screen);
    }

    private static Intent tap(ListView rows, int position) {
        rows.performItemClick(null, position, 0);
        return next((Activity) rows.getContext());
    }

    /** Every text the screen shows. */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private int likes() throws Exception {
        return api("GET", "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes", CEApp.token).getAsJsonArray().size();
    }

    @Test
    public void companyPageShowsProfileCountsAndEmployeesAndCollects() throws Exception {
        world();
        CompanyInfoActivity page = companyPage(company);
        View root = page.getWindow().getDecorView();
        TestHost.waitFor(() -> texts(root).contains("生产厂家") && texts(root).contains("乙制衣")); // profile and its order
        assertEquals("合作伙伴 1", ((TextView) page.findViewById(R.id.company_info_partners)).getText().toString());
        assertEquals("公司动态 4", ((TextView) page.findViewById(R.id.companyDynamic)).getText().toString());
        page.findViewById(R.id.title_navi_checkbox).performClick();
        assertEquals("请先登录在收藏！", ShadowToast.getTextOfLatestToast());
        assertOpens(LoginActivity.class, next(page));

        TestHost.registerInApp(standIn.server, "13910100023", "secret");
        Activity none = Robolectric.setupActivity(CompanyInfoActivity.class); // opened without a company
        click(none, R.id.title_navi_checkbox);
        assertFalse(((CheckBox) none.findViewById(R.id.title_navi_checkbox)).isChecked());
        page.findViewById(R.id.title_navi_checkbox).performClick();
        toastIs("收藏成功");
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the page reads the company again
        assertEquals(1, likes());
        page.findViewById(R.id.title_navi_checkbox).performClick();
        toastIs("删除成功");
        assertEquals(0, likes());

        page.findViewById(R.id.onlineEmployees).performClick();
        ListView staff = page.findViewById(R.id.onlineEmployeList);
        TestHost.waitFor(() -> staff.getCount() == 1);
        Intent chat = tap(staff, 0);
        assertOpens(ContactPersonDialogActivity.class, chat);
        assertEquals(seller, chat.getLongExtra("frinds_id", 0));
        Intent partners = tap(page, R.id.company_info_partners);
        assertOpens(PartnersActivity.class, partners);
        assertEquals(company, partners.getLongExtra("company_id", 0));
    }

    @Test
    public void partnersPageByPage() throws Exception {
        String token = TestHost.otherUser(standIn.server, "13910100024").get("token").getAsString();
        long mine = TestHost.company(token, "丙纺织");
        for (int i = 0; i < 11; i++) {
            long purchase = post(token, mine, "purchase", "product_name", "布" + i, "qty", "1");
            String buyer = TestHost.otherUser(standIn.server, "139101001" + (30 + i)).get("token").getAsString();
            TestHost.company(buyer, "伙伴" + i);
            long order = api("POST", "/orders/", buyer, "statuses_id", "" + purchase).getAsJsonObject().get("id").getAsLong();
            api("POST", "/orders/" + order + "/approve", token, "remark", "好");
        }
        Activity partners = screen(PartnersActivity.class, tap(companyPage(mine), R.id.company_info_partners));
        PullToRefreshListView list = partners.findViewById(R.id.partners_list);
        TestHost.waitFor(() -> list.getRefreshableView().getCount() == 10 + 2);
        TestHost.pull(list, false);
        TestHost.waitFor(() -> list.getRefreshableView().getCount() == 11 + 2);
        assertFalse(list.isRefreshing());
        assertEquals("伙伴0", ((Company) list.getRefreshableView().getItemAtPosition(11)).getName());
        assertOpens(CompanyInfoActivity.class, tap(list.getRefreshableView(), 11));
    }

    @Test
    public void companyStatusesOpenByTypeAndState() throws Exception {
        world();
        ListView rows = statuses(company, 4);
        Intent forSale = tap(rows, 1);
        assertOpens(TransFailedDetailActivity.class, forSale);
        assertEquals(sale, ((Statuses) forSale.getSerializableExtra("statuses")).getId());

        ActivityController<CompanyDynamicDetailActivity> shown = Robolectric.buildActivity(CompanyDynamicDetailActivity.class, tap(rows, 2)).setup();
        shown.recreate(); // turned: its pages come back from the saved state
        Activity detail = shown.get();
        View root = detail.getWindow().getDecorView();
        assertTrue(texts(root).contains("13910100021|")); // the poster
        assertTrue(texts(root).contains("到货"));
        detail.findViewById(R.id.title_navi_checkbox).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        TestHost.registerInApp(standIn.server, "13910100025", "secret");
        detail.findViewById(R.id.title_navi_checkbox).performClick();
        toastIs("收藏成功");
        detail.findViewById(R.id.title_navi_checkbox).performClick();
        toastIs("删除成功");
        assertEquals(0, likes());
        detail.findViewById(R.id.companyDoucment).performClick();
        TestHost.waitFor(() -> texts(root).contains("一路1号") && texts(root).contains("乙制衣")); // the company and its order

        ActivityController<TransOkDetailsActivity> turned = Robolectric.buildActivity(TransOkDetailsActivity.class, tap(rows, 3)).setup();
        Activity deal = turned.get();
        View page = deal.getWindow().getDecorView();
        assertTrue(texts(page).contains("进行中|") && texts(page).contains("乙制衣"));
        deal.findViewById(R.id.transOrderDesc).performClick();
        TestHost.waitFor(() -> texts(page).contains("求布料"));
        View again = turned.recreate().get().getWindow().getDecorView();
        assertTrue(texts(again).contains("进行中|") && texts(again).contains("乙制衣"));

        api("DELETE", "/company/" + company + "/users/" + seller, sellerToken); // the poster leaves: the company keeps the status
        Activity kept = screen(CompanyDynamicDetailActivity.class, tap(statuses(company, 4), 2));
        click(kept, R.id.msg_relase_person_layout);
        assertNull(next(kept));
    }

    @Test
    public void aRowReusedForAStatusWithoutPhotosShowsNone() throws Exception {
        String token = TestHost.otherUser(standIn.server, "13910100029").get("token").getAsString();
        long id = TestHost.company(token, "己纺织");
        post(token, id, "statuses", "title", "上新", "content", "新布", "images", standIn.server.root() + "/f/news1.png");
        post(token, id, "statuses", "title", "放假", "content", "通知");
        ListView rows = statuses(id, 3);
        ListAdapter statuses = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        View row = statuses.getView(1, null, rows); // the status with a photo
        statuses.getView(0, row, rows); // scrolled: the row now shows the one without
        assertEquals(0, ((ShowPhotoItemContainer) row.findViewById(R.id.photo_container)).getPhotos().size());
    }

    @Test
    public void tradeRequestAndContactOnSomeonesStatus() throws Exception {
        world();
        Activity status = screen(TransFailedDetailActivity.class, tap(statuses(company, 4), 1));
        for (int button : new int[]{R.id.trans_request_btn, R.id.msg_send_btn, R.id.title_navi_checkbox}) {
            click(status, button);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        TestHost.registerInApp(standIn.server, "13910100026", "secret");
        click(status, R.id.trans_request_btn);
        assertEquals("请先加入公司", ShadowToast.getTextOfLatestToast());
        Intent chat = tap(status, R.id.msg_send_btn);
        assertOpens(ContactPersonDialogActivity.class, chat);
        assertEquals(seller, chat.getLongExtra("frinds_id", 0));
        click(status, R.id.title_navi_checkbox);
        toastIs("收藏成功");
        click(status, R.id.title_navi_checkbox);
        toastIs("删除成功");
        assertEquals(0, likes());

        long mine = TestHost.companyInApp(Robolectric.setupActivity(ChongErActivity.class), "丁服饰");
        click(status, R.id.trans_request_btn);
        toastIs("请求交易成功");
        assertEquals(1, api("GET", "/orders?company_id=" + mine, CEApp.token).getAsJsonArray().size());
        click(status, R.id.trans_request_btn);
        toastIs("已发送过交易请求，等待对方确认");

        post(CEApp.token, mine, "sales", "product_name", "衬衫", "qty", "8");
        Activity own = screen(TransFailedDetailActivity.class, tap(statuses(mine, 2), 1));
        click(own, R.id.trans_request_btn);
        assertEquals("同一个公司的人无法进行交易", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myStatusesOpenByOwnerAndPickOneForATrade() throws Exception {
        TestHost.registerInApp(standIn.server, "13910100027", "secret");
        long mine = TestHost.companyInApp(Robolectric.setupActivity(ChongErActivity.class), "戊五金");
        post(CEApp.token, mine, "purchase", "product_name", "钢材", "qty", "2");
        post(CEApp.token, mine, "statuses", "title", "开业", "content", "欢迎");
        Intent view = new Intent().putExtra("name", "我").putExtra("id", CEApp.getInstance().getCurrentUser().getId());
        ListView rows = myStatuses(view, 3);
        assertOpens(CompanyDynamicDetailActivity.class, tap(rows, 1));
        assertOpens(MyDynamicDetailActivity.class, tap(rows, 2));

        ListView pick = myStatuses(new Intent(view).putExtra("type", 1), 1); // as the chat asks for one to trade
        Activity screen = (Activity) pick.getContext();
        pick.performItemClick(null, 1, 0);
        assertTrue(screen.isFinishing());
        assertEquals("钢材", ((Statuses) shadowOf(screen).getResultIntent().getSerializableExtra("statuses")).getPurchase().getProduct_name());
    }

    private static ListView myStatuses(Intent intent, int count) throws Exception {
        Activity screen = screen(MyCompanyDynamicActivity.class, intent);
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.company_dynamic_list)).getRefreshableView();
        TestHost.waitFor(() -> rows.getCount() == count + 2);
        return rows;
    }

    @Test
    public void followPreferencesAreSavedAndShownAgain() throws Exception {
        TestHost.registerInApp(standIn.server, "13910100028", "secret");
        SettingMyFocusActivity focus = Robolectric.setupActivity(SettingMyFocusActivity.class);
        pick(focus, R.id.industry, "电子电器", null);
        toastIs("设置关注成功");
        ShadowToast.reset();
        pick(focus, R.id.district, "浙江省", "杭州市");
        toastIs("设置关注成功");
        click(focus, R.id.title_navi_left);
        assertEquals(Activity.RESULT_OK, shadowOf(focus).getResultCode());

        SettingMyFocusActivity again = Robolectric.setupActivity(SettingMyFocusActivity.class);
        TestHost.waitFor(() -> "浙江省 杭州市".equals(((TextView) again.findViewById(R.id.district)).getText().toString()));
        assertEquals("电子电器", ((TextView) again.findViewById(R.id.industry)).getText().toString());
    }

    /** Taps a field, picks in the dictionary screen it opens, and hands its result back. */
    private static void pick(Activity focus, int field, String first, String second) throws Exception {
        Intent intent = tap(focus, field);
        DictionaryActivity dictionary = screen(DictionaryActivity.class, intent);
        for (int list : second == null ? new int[]{R.id.dictionary_list} : new int[]{R.id.dictionary_list, R.id.two_dictionary_list}) {
            ListView rows = dictionary.findViewById(list);
            String name = list == R.id.dictionary_list ? first : second;
            TestHost.waitFor(() -> {
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    if (name.equals(String.valueOf(((com.ralretia.cc.beans.Dictionary) rows.getAdapter().getItem(i)).getName()))) {
                        rows.performItemClick(null, i, 0);
                        return true;
                    }
                }
                return false;
            });
        }
        shadowOf(focus).receiveResult(intent, shadowOf(dictionary).getResultCode(), shadowOf(dictionary).getResultIntent());
    }
}
