package com.ralretia.cc.uis.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My collections: each kind the screens collect opens; un-collect after the confirm. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    /** Another user with a company made through the stand-in's API (advantages set, as the app's form does): [user, company]. */
    static JsonObject[] userWithCompany(TestHost.StandIn standIn, String phone, String name, String images) throws Exception {
        JsonObject user = TestHost.otherUser(standIn.server, phone);
        JsonObject company = TestHost.api("POST", "/company/", user.get("token").getAsString(), "name", name,
                "products", "钢材", "advantages", "交期快", "images", images, "set_to_creator", "true").getAsJsonObject();
        return new JsonObject[]{user, company};
    }

    static long post(JsonObject[] poster, String kind, String... form) throws Exception {
        return TestHost.api("POST", "/company/" + poster[1].get("id").getAsLong() + "/" + kind,
                poster[0].get("token").getAsString(), form).getAsJsonObject().get("id").getAsLong();
    }

    static void collect(int type, long target) throws Exception {
        TestHost.api("POST", "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes", CEApp.token,
                "type", String.valueOf(type), "target_id", String.valueOf(target));
    }

    static MyCollectActivity openMyCollections() {
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        MeTabTest.meTab(home).getView().findViewById(R.id.home_my_collect).performClick();
        return Robolectric.buildActivity(MyCollectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachKindOpensAndUncollectAfterConfirm() throws Exception {
        JsonObject[] b = userWithCompany(standIn, "13910130011", "乙公司", "");
        long purchase = post(b, "purchase", "product_name", "钢板", "qty", "5");
        long sale = post(b, "sales", "product_name", "钢管", "qty", "7");
        long status = post(b, "statuses", "title", "开业", "content", "欢迎");
        TestHost.registerInApp(standIn.server, "13910130012", "secret");
        // the types the screens post: company 1, person 2, list row 5, purchase detail 3, sale detail 4
        collect(1, b[1].get("id").getAsLong());
        collect(2, b[0].get("id").getAsLong());
        collect(5, status);
        collect(3, purchase);
        collect(4, sale);

        MyCollectActivity collections = openMyCollections();
        PullToRefreshListView list = (PullToRefreshListView) collections.findViewById(R.id.my_collect_list);
        TestHost.waitFor(() -> MeTabTest.rows(list) == 5);
        Class<?>[] opens = {TransFailedDetailActivity.class, TransFailedDetailActivity.class,
                CompanyDynamicDetailActivity.class, ContactDetailsActivity.class, CompanyInfoActivity.class};
        ListView lv = list.getRefreshableView();
        for (int row = 0; row < 5; row++) {
            lv.getAdapter().getView(row + 1, null, lv);
            MeTabTest.clickRow(list, row);
            Intent opened = shadowOf(collections).getNextStartedActivity();
            assertEquals(opens[row].getName(), opened.getComponent().getClassName());
        }

        View saleRow = lv.getAdapter().getView(1, null, lv);
        saleRow.findViewById(R.id.collect_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.toastIs("删除收藏成功");
        TestHost.waitFor(() -> MeTabTest.rows(list) == 4);
        assertEquals(4, TestHost.api("GET", "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes",
                CEApp.token).getAsJsonArray().size());
        standIn.server.stop();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.collect_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.serverErrorShown();
    }

    @Test
    public void ownSaleDetailCollectsThenUncollectsThenOpensFromMyCollections() throws Exception {
        TestHost.registerInApp(standIn.server, "13910130013", "secret");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        MyEditorActivity editor = EditPersonTest.openEditor(home);
        View page = EditPersonTest.page(editor, MyEditCompanyFragment.class).getView();
        EditPersonTest.edit(page, R.id.as_the_company_flag).setText("戊公司");
        page.findViewById(R.id.myEditSaveBtn).performClick();
        TestHost.toastIs("创建公司信息成功");
        EditPersonTest.leave(home, editor);
        TestHost.waitFor(() -> CEApp.getInstance().getCurrentUser().getCompany() != null);
        long sale = TestHost.api("POST", "/company/" + CEApp.getInstance().getCurrentUser().getCompany_id() + "/sales",
                CEApp.token, "product_name", "钢管", "qty", "7").getAsJsonObject().get("id").getAsLong();

        MeTabTest.meTab(home).getView().findViewById(R.id.companyDynamic).performClick();
        MyCompanyDynamicActivity mine = Robolectric.buildActivity(MyCompanyDynamicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.company_dynamic_list);
        TestHost.waitFor(() -> MeTabTest.rows(list) == 2);
        MeTabTest.clickRow(list, 0);
        MyDynamicDetailActivity detail = Robolectric.buildActivity(MyDynamicDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        View collect = detail.findViewById(R.id.title_navi_checkbox);
        String likes = "/users/" + CEApp.getInstance().getCurrentUser().getId() + "/likes";
        collect.performClick();
        TestHost.toastIs("收藏成功");
        collect.performClick();
        TestHost.toastIs("删除成功");
        assertEquals(0, TestHost.api("GET", likes, CEApp.token).getAsJsonArray().size());
        collect.performClick();
        TestHost.toastIs("收藏成功");
        JsonObject like = TestHost.api("GET", likes, CEApp.token).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(4, like.get("type").getAsInt());
        assertEquals(sale, like.get("target_id").getAsLong());

        MyCollectActivity collections = openMyCollections();
        PullToRefreshListView collected = (PullToRefreshListView) collections.findViewById(R.id.my_collect_list);
        TestHost.waitFor(() -> MeTabTest.rows(collected) == 1);
        MeTabTest.clickRow(collected, 0);
        assertEquals(MyDynamicDetailActivity.class.getName(),
                shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
    }
}
