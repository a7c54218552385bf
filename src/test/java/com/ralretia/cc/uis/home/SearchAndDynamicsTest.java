package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.adapters.SearchSelectPopupAdapter;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.company_dynamic.SettingMyFocusActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.me.MyCollectActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralretia.cc.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company search with its filters, collecting a company, the dynamics tab and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndDynamicsTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    private ChongErActivity home;
    private View tab;
    private ListView rows;

    /** Opens a bottom tab; its list once that many rows are in. */
    private void open(int button, Class<?> fragment, int list, int shown) throws Exception {
        home = home == null ? Robolectric.setupActivity(ChongErActivity.class) : home;
        home.findViewById(button).performClick();
        tab = home.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
        rows = ((PullToRefreshListView) tab.findViewById(list)).getRefreshableView();
        TestHost.waitFor(() -> shown().size() == shown);
    }

    /** Waits for the loading dialog of the latest request to close. */
    private static void settle() throws Exception {
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The names (companies) or titles (statuses) the list shows. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < rows.getCount() - 1; i++) {
            Object row = rows.getItemAtPosition(i);
            names.add(row instanceof Company ? ((Company) row).getName() : ((Statuses) row).getTitle());
        }
        return names;
    }

    private void search(String keyword) throws Exception {
        EditText box = tab.findViewById(R.id.middleText);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Picks a filter on the search bar: a tab, the row on the left, then the value on the right. */
    private void filter(int bar, String left, String right) throws Exception {
        tab.findViewById(bar).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView first = popup.findViewById(R.id.search_first_list), second = popup.findViewById(R.id.search_second_list);
        first.performItemClick(null, indexOf(first, left), 0);
        if (right != null) {
            TestHost.waitFor(() -> second.getVisibility() == View.VISIBLE);
            second.performItemClick(null, indexOf(second, right), 0);
        }
        settle();
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) return i;
        }
        throw new AssertionError(text + " is not offered");
    }

    private static long company(String token, String name, String... fields) throws Exception {
        List<String> form = new ArrayList<>(Arrays.asList("name", name, "set_to_creator", "false", "advantages", "价格优"));
        form.addAll(Arrays.asList(fields));
        return api("POST", "/company/", token, form.toArray(new String[0])).getAsJsonObject().get("id").getAsLong();
    }

    @Test
    public void searchCompaniesByKeywordAndFilters() throws Exception {
        String other = TestHost.otherUser(standIn.server, "13910100011").get("token").getAsString();
        company(other, "甲电子", "product_types", "电子产品", "industrys", "电子电器", "province", "广东省", "city", "深圳市",
                "oprs", "生产厂家", "manufactures", "OEM代工", "headcount", "51-200人", "advantages", "交期快,可打样");
        company(other, "乙电子", "product_types", "电子产品", "industrys", "电子电器", "province", "浙江省", "city", "杭州市");
        for (int i = 0; i < 9; i++) company(other, "服装厂" + i, "product_types", "服装鞋帽", "province", "广东省", "city", "深圳市");

        open(R.id.home_bottom_bar_search, SearchFragment.class, R.id.search_list, 10);
        TestHost.pull((PullToRefreshListView) tab.findViewById(R.id.search_list), false);
        TestHost.waitFor(() -> shown().size() == 11);
        assertEquals("甲电子", shown().get(10));

        filter(R.id.search_select_component_industry, "产品品类", "电子产品");
        assertEquals(Arrays.asList("乙电子", "甲电子"), shown());
        filter(R.id.search_select_component_industry, "产品行业", "电子电器");
        assertEquals(Arrays.asList("乙电子", "甲电子"), shown());
        filter(R.id.search_select_component_national, "广东省", "深圳市");
        assertEquals("广东省 深圳市", ((TextView) tab.findViewById(R.id.national)).getText().toString());
        assertEquals(Arrays.asList("甲电子"), shown());
        for (String[] more : new String[][]{{"经营模式", "生产厂家"}, {"加工方式", "OEM代工"}, {"员工数量", "51-200人"}, {"企业优势", "可打样"}}) {
            filter(R.id.search_select_component_more, more[0], more[1]);
            assertEquals(more[1], Arrays.asList("甲电子"), shown());
        }
        filter(R.id.search_select_component_more, "经营模式", "贸易公司");
        assertEquals(0, shown().size());
        filter(R.id.search_select_component_more, "不限", null);
        filter(R.id.search_select_component_industry, "不限", null);
        filter(R.id.search_select_component_national, "全国", "全国");
        assertEquals(10, shown().size());

        search("乙");
        assertEquals(Arrays.asList("乙电子"), shown());
        rows.performItemClick(null, 1, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(CompanyInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("乙电子", ((Company) page.getSerializableExtra("company")).getName());

        company(other, "甲&乙");
        search("甲&乙"); // the keyword goes whole, not cut at its '&'
        assertEquals(Arrays.asList("甲&乙"), shown());
    }

    @Test
    public void aFilterOffersTheValuesOfTheLastCategoryTapped() throws Exception {
        company(TestHost.otherUser(standIn.server, "13910100016").get("token").getAsString(), "己电子", "industrys", "电子电器");
        open(R.id.home_bottom_bar_search, SearchFragment.class, R.id.search_list, 1);
        settle();
        tab.findViewById(R.id.search_select_component_industry).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView first = popup.findViewById(R.id.search_first_list), second = popup.findViewById(R.id.search_second_list);
        ShadowLooper.idleMainLooper();
        first.performItemClick(null, indexOf(first, "产品品类"), 0);
        for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until its answer is in, not yet handled
        }
        first.performItemClick(null, indexOf(first, "产品行业"), 0);
        TestHost.waitFor(() -> second.getVisibility() == View.VISIBLE);
        second.performItemClick(null, indexOf(second, "电子电器"), 0);
        settle();
        assertEquals(Arrays.asList("己电子"), shown());
    }

    @Test
    public void theSelectPopupsAdapterBuildsItsRows() {
        ListView list = new ListView(Robolectric.setupActivity(Activity.class));
        assertTrue(new SearchSelectPopupAdapter(list.getContext()).getView(0, null, list) instanceof TextView);
    }

    @Test
    public void collectACompanyFromTheSearchList() throws Exception {
        company(TestHost.otherUser(standIn.server, "13910100012").get("token").getAsString(), "丙机械");
        open(R.id.home_bottom_bar_search, SearchFragment.class, R.id.search_list, 1);
        collect().performClick();
        assertEquals("请先登录，才能收藏！", ShadowToast.getTextOfLatestToast());

        TestHost.registerInApp(standIn.server, "13910100013", "secret");
        open(R.id.home_bottom_bar_search, SearchFragment.class, R.id.search_list, 1);
        collect().performClick();
        TestHost.toastIs("收藏成功");
        TestHost.waitFor(() -> ((Company) rows.getItemAtPosition(1)).getLike_id() != 0); // the list is read again
        assertTrue(collect().isChecked());
        collect().performClick();
        TestHost.toastIs("删除成功");
        TestHost.waitFor(() -> ((Company) rows.getItemAtPosition(1)).getLike_id() == 0);
        assertFalse(collect().isChecked());
    }

    private CheckBox collect() {
        return TestHost.row(rows, 1).findViewById(R.id.collect_btn);
    }

    @Test
    public void dynamicsTabFindsPagesAndOpensStatuses() throws Exception {
        String other = TestHost.otherUser(standIn.server, "13910100014").get("token").getAsString();
        long company = TestHost.company(other, "丁五金");
        api("POST", "/company/" + company + "/purchase", other, "product_name", "铜线", "qty", "3", "description", "求铜线");
        for (int i = 0; i < 10; i++) api("POST", "/company/" + company + "/statuses", other, "title", "动态" + i, "content", "内容");

        open(R.id.home_bottom_company_dynamic, CompanyDynamicFragment.class, R.id.companyDynamicList, 10);
        assertEquals("动态9", shown().get(0));
        TestHost.pull((PullToRefreshListView) tab.findViewById(R.id.companyDynamicList), false);
        TestHost.waitFor(() -> shown().size() == 11);
        rows.performItemClick(null, 11, 0);
        Intent purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(TransFailedDetailActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(0, purchase.getIntExtra("type", -1));

        search("铜线");
        assertEquals(1, shown().size());
        search("动态3");
        assertEquals(Arrays.asList("动态3"), shown());
        rows.performItemClick(null, 1, 0);
        assertEquals(CompanyDynamicDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        api("POST", "/company/" + company + "/statuses", other, "title", "铜&铝", "content", "内容");
        search("铜&铝");
        assertEquals(Arrays.asList("铜&铝"), shown());
    }

    @Test
    public void dynamicsMenuAsksForLoginAndCompany() throws Exception {
        open(R.id.home_bottom_company_dynamic, CompanyDynamicFragment.class, R.id.companyDynamicList, 0);
        for (int item : new int[]{R.id.home_release_dynamic, R.id.company_dynamic_my_collect, R.id.company_dynamic_set_my_focus,
                R.id.company_dynamic_me_release_dynamic}) {
            assertEquals(null, menu(item));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        TestHost.registerInApp(standIn.server, "13910100015", "secret");
        long me = CEApp.getInstance().getCurrentUser().getId();
        assertEquals(null, menu(R.id.home_release_dynamic));
        assertEquals("请先加入公司", ShadowToast.getTextOfLatestToast());
        Intent collect = menu(R.id.company_dynamic_my_collect);
        assertEquals(MyCollectActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(me, collect.getLongExtra("id", 0));
        assertEquals(SettingMyFocusActivity.class.getName(), menu(R.id.company_dynamic_set_my_focus).getComponent().getClassName());
        Intent mine = menu(R.id.company_dynamic_me_release_dynamic);
        assertEquals(MyCompanyDynamicActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(me, mine.getLongExtra("id", 0));

        long company = TestHost.companyInApp(home, "戊塑胶");
        open(R.id.home_bottom_company_dynamic, CompanyDynamicFragment.class, R.id.companyDynamicList, 0);
        Intent release = menu(R.id.home_release_dynamic);
        assertEquals(ReleaseDynamicActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(company, release.getLongExtra("company_id", 0));
    }

    /** Opens the dynamics tab's menu and taps an item: the screen it asks for, if any. */
    private Intent menu(int item) {
        tab.findViewById(R.id.title_navi_right_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(home).getNextStartedActivity();
    }
}
