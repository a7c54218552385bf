package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trades between the app user's company and another company, through the order screens. */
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
        long mine = myCompany();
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
        TestHost.pull(list, false);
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

    @Test
    public void orderDetailShowsProgressAndDescriptionPages() throws Exception {
        twoCompanies();
        long bought = order(CEApp.token, status(other, otherCompany, "purchase", "采购螺丝"));
        api("POST", "/orders/" + bought + "/approve", other, "remark", "");
        long sold = order(other, status(CEApp.token, myCompany(), "sales", "出售钢板"));
        api("POST", "/orders/" + sold + "/approve", CEApp.token, "remark", "");

        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        click(trans, R.id.sale_order);
        PullToRefreshListView list = list(trans, 1);
        waitFor(() -> rows(list).getCount() == 2);
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent toSale = shadowOf(trans).getNextStartedActivity();
        SaleOrderDetailActivity sale = Robolectric.buildActivity(SaleOrderDetailActivity.class, toSale).setup().get();
        assertEquals("乙贸易公司", text(page(sale, 0), R.id.purchase_company));
        click(sale, R.id.saleOrderDesc);
        assertEquals("出售钢板", text(page(sale, 1), R.id.product_name));
        sale.onBackPressed();
        shadowOf(trans).receiveResult(toSale, shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());

        list.getRefreshableView().performItemClick(null, 2, 0);
        PurchaseOrderDetailActivity purchase = Robolectric.buildActivity(PurchaseOrderDetailActivity.class,
                shadowOf(trans).getNextStartedActivity()).setup().get();
        assertEquals("乙贸易公司", text(page(purchase, 0), R.id.purchase_company));
        click(purchase, R.id.purcherOrderDesc);
        assertEquals("采购螺丝", text(page(purchase, 1), R.id.product_name));
        // the other company sees both trades in its purchase orders, with this company as the seller
        JsonArray theirs = api("GET", "/orders?company_id=" + otherCompany + "&type=1", other).getAsJsonArray();
        assertEquals(2, theirs.size());
        assertEquals("甲机械厂", theirs.get(0).getAsJsonObject().getAsJsonObject("sales_company").get("name").getAsString());
    }

    @Test
    public void progressEditsOfASaleReachTheOtherCompany() throws Exception {
        twoCompanies();
        long sold = order(other, status(CEApp.token, myCompany(), "sales", "出售钢板"));
        api("POST", "/orders/" + sold + "/approve", CEApp.token, "remark", "");
        String photo = TestHost.galleryPhoto("Camera", "goods", 1000);
        TestHost.galleryPhoto("Camera", "crate", 2000);
        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        click(trans, R.id.sale_order);
        PullToRefreshListView list = list(trans, 1);
        waitFor(() -> rows(list).getCount() == 1);
        list.getRefreshableView().performItemClick(null, 1, 0);
        SaleOrderDetailActivity sale = Robolectric.buildActivity(SaleOrderDetailActivity.class,
                shadowOf(trans).getNextStartedActivity()).setup().get();
        View p = page(sale, 0);

        p.findViewById(R.id.end_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 5, 20);
        picker.findViewById(R.id.datetime_btn_ok).performClick();
        waitFor(() -> "2026-06-20".equals(Utils.DateTZ2Normal(seen(sold, "target_date"))));
        enter(p, R.id.order_num, "800");
        waitFor(() -> "800".equals(seen(sold, "qty")));
        enter(p, R.id.order_progress_description, "已备料");
        waitFor(() -> ((ListView) p.findViewById(R.id.order_description_list)).getCount() == 1);
        enter(p, R.id.first_party_evaluate, "付款及时");
        waitFor(() -> "付款及时".equals(seen(sold, "purchase_evalution")));
        enter(p, R.id.second_party_evaluate, "货品合格");
        waitFor(() -> "货品合格".equals(seen(sold, "sales_evalution")));

        ShowPhotoItemContainer photos = (ShowPhotoItemContainer) p.findViewById(R.id.photo_container);
        photos.gridViewScoll.performItemClick(null, 0, 0);
        TestHost.pickPhotos(sale, 2);
        toastIs("上传图片成功");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        photos.gridViewScoll.performItemClick(null, 2, 0); // the add slot after them
        TestHost.pickPhotos(sale, 1);
        waitFor(() -> seen(sold, "images").split(",").length == 3); // the second pick adds to the first
        for (String link : seen(sold, "images").split(",")) {
            try (InputStream served = new URL(link).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get(photo)), served.readAllBytes());
            }
        }
        // two more, one of them an empty file: only the one that uploaded is added, and the failure is told
        Files.write(Paths.get(TestHost.galleryPhoto("Camera", "blank", 3000)), new byte[0]);
        photos.gridViewScoll.performItemClick(null, 3, 0);
        TestHost.pickPhotos(sale, 2);
        toastIs("图片上传失败");
        assertEquals(4, seen(sold, "images").split(",").length);

        enter(p, R.id.progress_setting, "50");
        waitFor(() -> "50".equals(seen(sold, "progress")));
        enter(p, R.id.progress_setting, "");
        waitFor(() -> "0".equals(seen(sold, "progress")));
        enter(p, R.id.progress_setting, "100");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "3".equals(seen(sold, "status")) && !edit(p, R.id.progress_setting).isEnabled());
        assertFalse(edit(p, R.id.order_progress_description).isEnabled());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // both the progress and the done replies
        assertFalse(ShadowToast.showedToast("该交易不在进行中"));
        assertEquals("100", seen(sold, "progress"));

        sale.onBackPressed(); // the list reloads; reopened, the order shows all four photos
        TestHost.back(trans, sale);
        waitFor(() -> "已完成".equals(row(list, 0, R.id.status_trade_status)));
        list.getRefreshableView().performItemClick(null, 1, 0);
        SaleOrderDetailActivity again = Robolectric.buildActivity(SaleOrderDetailActivity.class,
                shadowOf(trans).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ShowPhotoItemContainer) page(again, 0).findViewById(R.id.photo_container)).getPhotos().size() == 4);
    }

    @Test
    public void orderSettingsHideTheTradeThenCancelIt() throws Exception {
        twoCompanies();
        long sold = order(CEApp.token, status(other, otherCompany, "purchase", "采购螺丝"));
        api("POST", "/orders/" + sold + "/approve", other, "remark", "");
        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        click(trans, R.id.sale_order);
        PullToRefreshListView list = list(trans, 1);
        waitFor(() -> rows(list).getCount() == 1);
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent toDetail = shadowOf(trans).getNextStartedActivity();
        PurchaseOrderDetailActivity detail = Robolectric.buildActivity(PurchaseOrderDetailActivity.class, toDetail).setup().get();
        // two photos on the progress page, one of them an empty file: only the other is recorded, and the failure is told
        TestHost.galleryPhoto("Camera", "crate", 1000);
        Files.write(Paths.get(TestHost.galleryPhoto("Camera", "blank", 2000)), new byte[0]);
        ((ShowPhotoItemContainer) page(detail, 0).findViewById(R.id.photo_container)).gridViewScoll.performItemClick(null, 0, 0);
        TestHost.pickPhotos(detail, 2);
        toastIs("图片上传失败");
        assertEquals(1, seen(sold, "images").split(",").length);

        SettingOrderActivity settings = settings(detail);
        settings.findViewById(R.id.check_status_none).findViewById(R.id.layout_parent).performClick();
        click(settings, R.id.title_navi_left);
        waitFor(settings::isFinishing);
        shadowOf(detail).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("3", seen(sold, "acl"));

        settings = settings(detail);
        click(settings, R.id.cancleTrans);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(trans).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> "已取消".equals(row(list, 0, R.id.status_trade_status)));
        assertEquals("4", seen(sold, "status"));
    }

    @Test
    public void shareAndDeleteFromOrderRows() throws Exception {
        twoCompanies();
        order(other, status(CEApp.token, myCompany(), "purchase", "采购钢板"));
        order(CEApp.token, status(other, otherCompany, "purchase", "采购螺丝"));
        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        PullToRefreshListView purchases = list(trans, 0);
        waitFor(() -> rows(purchases).getCount() == 1);
        rowView(purchases, 0).findViewById(R.id.orderShare).performClick();
        assertTrue(shadowOf(trans.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_weixin).isShown());

        click(trans, R.id.sale_order);
        PullToRefreshListView sales = list(trans, 1);
        waitFor(() -> rows(sales).getCount() == 1);
        rowView(sales, 0).findViewById(R.id.orderDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs("模拟数据测试删除位置为0");
    }

    @Test
    public void finishedOrCancelledOrdersRefuseSettingsAndProgressStopsAt100() throws Exception {
        twoCompanies();
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = order(CEApp.token, status(other, otherCompany, "purchase", "采购螺丝" + i));
            api("POST", "/orders/" + ids[i] + "/approve", other, "remark", "");
        }
        api("POST", "/orders/" + ids[1] + "/cancel", other);
        api("POST", "/orders/" + ids[2] + "/done", other, "remark", "");
        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        click(trans, R.id.sale_order);
        PullToRefreshListView list = list(trans, 1);
        waitFor(() -> rows(list).getCount() == 3);

        String[] progress = {"100", "交易已取消"};
        String[] refused = {"此订单已完成，无法设置", "此订单已取消，无法设置"};
        for (int row = 1; row <= 2; row++) {
            list.getRefreshableView().performItemClick(null, row, 0);
            PurchaseOrderDetailActivity detail = Robolectric.buildActivity(PurchaseOrderDetailActivity.class,
                    shadowOf(trans).getNextStartedActivity()).setup().get();
            assertEquals(progress[row - 1], edit(page(detail, 0), R.id.progress_setting).getText().toString());
            click(detail, R.id.title_navi_btn);
            assertEquals(refused[row - 1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }

        list.getRefreshableView().performItemClick(null, 3, 0);
        PurchaseOrderDetailActivity detail = Robolectric.buildActivity(PurchaseOrderDetailActivity.class,
                shadowOf(trans).getNextStartedActivity()).setup().get();
        EditText field = edit(page(detail, 0), R.id.progress_setting);
        field.setText("150");
        assertEquals("最大值为100", ShadowToast.getTextOfLatestToast());
        assertEquals("15", field.getText().toString());
    }

    @Test
    public void aCancelledOrdersRowReusedForOneInProgressTurnsGreen() throws Exception {
        twoCompanies();
        for (int i = 0; i < 2; i++) {
            long id = order(CEApp.token, status(other, otherCompany, "sales", "出售螺丝" + i));
            api("POST", "/orders/" + id + "/approve", other, "remark", "");
            if (i == 0) api("POST", "/orders/" + id + "/cancel", other);
        }
        MyTransActivity trans = Robolectric.setupActivity(MyTransActivity.class);
        PullToRefreshListView list = list(trans, 0);
        waitFor(() -> rows(list).getCount() == 2);
        View row = rowView(list, 1);
        assertEquals("已取消", ((TextView) row.findViewById(R.id.status_trade_status)).getText().toString());
        rows(list).getView(0, row, list.getRefreshableView()); // scrolled: the row now shows the order in progress
        assertEquals("进行中", ((TextView) row.findViewById(R.id.status_trade_status)).getText().toString());
        ProgressBar bar = row.findViewById(R.id.busiProgress);
        assertEquals(R.drawable.progress_horizontal_green, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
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

    private static long myCompany() {
        return CEApp.getInstance().getCurrentUser().getCompany().getId();
    }

    /** A field of an order as the other company's user reads it. */
    private String seen(long order, String field) throws Exception {
        JsonObject o = api("GET", "/orders/" + order, other).getAsJsonObject();
        return o.has(field) ? o.get(field).getAsString() : null;
    }

    /** Opens the order settings from a detail page's title button. */
    private static SettingOrderActivity settings(Activity detail) {
        click(detail, R.id.title_navi_btn);
        return Robolectric.buildActivity(SettingOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static EditText edit(View page, int id) {
        return ((DefineTextEditView) page.findViewById(id)).getEditText();
    }

    /** Types into a field of a page, then leaves it, once the page's last request has been answered. */
    private static void enter(View page, int id, String text) throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText field = edit(page, id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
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

    private static View page(FragmentActivity screen, int page) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() > page
                && screen.getSupportFragmentManager().getFragments().get(page).getView() != null);
        return screen.getSupportFragmentManager().getFragments().get(page).getView();
    }

    private static String text(View page, int id) {
        return ((DefineTextView) page.findViewById(id)).getContent();
    }

    private static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View rowView(PullToRefreshListView list, int i) {
        return rows(list).getView(i, null, list.getRefreshableView());
    }

    private static String row(PullToRefreshListView list, int i, int id) {
        return ((TextView) rowView(list, i).findViewById(id)).getText().toString();
    }
}
