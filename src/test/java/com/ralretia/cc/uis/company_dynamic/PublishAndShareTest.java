package com.ralretia.cc.uis.company_dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.home.MeFragment;
import com.ralretia.cc.uis.me.DictionaryActivity;
import com.ralretia.cc.utils.BPushUtils;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.ralretia.cc.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a sale, a purchase and a company status with photos; share them and my card. */
@RunWith(RobolectricTestRunner.class)
public class PublishAndShareTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    private long companyId;

    /** A user with a company opens the release screen from the home shortcut. */
    private ReleaseDynamicActivity openRelease(String phone) throws Exception {
        return releaseScreen(phone).get();
    }

    private ActivityController<ReleaseDynamicActivity> releaseScreen(String phone) throws Exception {
        companyId = TestHost.registerWithCompany(standIn.server, phone).getCompany().getId();
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        home.findViewById(R.id.home_release_dynamic).performClick();
        return Robolectric.buildActivity(ReleaseDynamicActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static View page(ReleaseDynamicActivity release, int tab, Class<? extends Fragment> type) {
        release.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : release.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static JsonObject lastStatus(long companyId) throws Exception {
        JsonArray list = TestHost.api("GET", "/company/" + companyId + "/statuses", null).getAsJsonArray();
        return list.get(0).getAsJsonObject();
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void fill(View form, int id, String text) {
        ((DefineTextEditView) form.findViewById(id)).getEditText().setText(text);
    }

    /** Taps a share board item; returns what the share stand-in handed to the platform's app. */
    private static Intent share(Activity host, int item) {
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(item).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void publishSaleWithDateAndPhotoThenShareToWeChat() throws Exception {
        TestHost.galleryPhoto("DCIM", "b", 1000);
        ReleaseDynamicActivity release = openRelease("13910110002");
        View form = page(release, R.id.release_dynamic_me_sale, ReleaseDynamicMeSaleFragment.class);
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.toastIs("请先填写一句话描述！");

        fill(form, R.id.description, "长期供应铝合金外壳");
        fill(form, R.id.product_name, "AL-6061");
        fill(form, R.id.company_product_applications, "电子产品");
        form.findViewById(R.id.end_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 2, 5);
        picker.findViewById(R.id.datetime_btn_ok).performClick();
        assertEquals("2030-3-5", ((DefineTextView) form.findViewById(R.id.end_date)).getContent());
        fill(form, R.id.qty, "5000");
        fill(form, R.id.price, "12.5");
        ShowPhotoItemContainer strip = (ShowPhotoItemContainer) form.findViewById(R.id.saleDynamicPhoto);
        TestHost.pickPhoto(release, strip);
        release.findViewById(R.id.release_dynamic_release_share_btn).performClick();
        TestHost.toastIs("发布销售动态成功");

        JsonObject status = lastStatus(companyId);
        assertEquals(3, status.get("type").getAsInt());
        JsonObject sale = status.getAsJsonObject("sales");
        assertEquals("AL-6061", sale.get("product_name").getAsString());
        assertEquals(Utils.DateNormal2TZ("2030-3-5"), sale.get("end_date").getAsString());
        String image = sale.get("images").getAsString();
        assertTrue(served(image).length > 0);

        Intent sent = share(release, R.id.popup_share_weixin);
        assertEquals("wxsession", sent.getStringExtra("platform"));
        assertEquals("长期供应铝合金外壳", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("预计交货时间：2030-3-5;"));
        assertTrue(sent.getStringExtra("url").endsWith("?id=" + status.get("id").getAsLong()));
        assertEquals(image, sent.getStringExtra("image"));
        TestHost.toastIs("wxsession平台分享成功");
        assertEquals("", ((DefineTextView) form.findViewById(R.id.end_date)).getContent());
    }

    @Test
    public void publishPurchaseWithDictionaryRegionAndPhoto() throws Exception {
        TestHost.galleryPhoto("DCIM", "c", 1000);
        ReleaseDynamicActivity release = openRelease("13910110004");
        View form = page(release, R.id.release_dynamic_me_procure, ReleaseDynamicMeProcureFragment.class);
        fill(form, R.id.description, "求购不锈钢螺丝");
        fill(form, R.id.product_name, "M6");
        form.findViewById(R.id.end_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.datetime_btn_ok).performClick();
        fill(form, R.id.qty, "10000");
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.toastIs("请先填写产品加工方式！");
        fill(form, R.id.product_manufactures, "冷镦");

        DictionaryActivity dictionary = pick(release, form, R.id.req_manufactures);
        ListView entries = (ListView) dictionary.findViewById(R.id.dictionary_list);
        TestHost.waitFor(() -> entries.getCount() == 5); // "不限" and the four of the stand-in
        entries.performItemClick(null, 3, 3);
        TestHost.back(release, dictionary);
        DictionaryActivity region = pick(release, form, R.id.req_district);
        ((ListView) region.findViewById(R.id.dictionary_list)).performItemClick(null, 3, 3);
        ((ListView) region.findViewById(R.id.two_dictionary_list)).performItemClick(null, 2, 2);
        TestHost.back(release, region);
        assertEquals("广东省 东莞市", ((DefineTextView) form.findViewById(R.id.req_district)).getContent());
        ShowPhotoItemContainer strip = (ShowPhotoItemContainer) form.findViewById(R.id.company_info_photo_container);
        TestHost.pickPhoto(release, strip);
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.toastIs("发布采购动态成功");

        JsonObject purchase = lastStatus(companyId).getAsJsonObject("purchase");
        assertEquals("M6", purchase.get("product_name").getAsString());
        assertEquals("冷镦", purchase.get("manufactures").getAsString());
        assertEquals("OEM代工", purchase.get("req_manufactures").getAsString());
        assertEquals("广东省", purchase.get("req_province").getAsString());
        assertEquals("东莞市", purchase.get("req_city").getAsString());
        assertTrue(served(purchase.get("images").getAsString()).length > 0);
        assertEquals("", ((DefineTextView) form.findViewById(R.id.req_district)).getContent());
    }

    /** Taps a dictionary field of the form; the dictionary screen it starts. */
    private static DictionaryActivity pick(Activity host, View form, int field) {
        form.findViewById(field).performClick();
        return Robolectric.buildActivity(DictionaryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void publishCompanyStatusWithPhoto() throws Exception {
        TestHost.galleryPhoto("DCIM", "a", 1000);
        ReleaseDynamicActivity release = openRelease("13910110001");
        View form = page(release, R.id.release_dynamic_release_company_dynamic, ReleaseDynamicReleaseDynamicFragment.class);
        release.findViewById(R.id.release_dynamic_release_share_btn).performClick();
        TestHost.toastIs("请先输入动态标题");

        ((EditText) form.findViewById(R.id.dynamic_title)).setText("新厂房投产");
        ((EditText) form.findViewById(R.id.dynamic_content)).setText("产能翻倍");
        ShowPhotoItemContainer strip = (ShowPhotoItemContainer) form.findViewById(R.id.company_info_photo_container);
        TestHost.pickPhoto(release, strip);
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.toastIs("发布动态成功");

        JsonObject status = lastStatus(companyId);
        assertEquals("新厂房投产", status.get("title").getAsString());
        String image = status.get("images").getAsString();
        assertTrue(image.endsWith(".jpg")); // the compressed copy of the PNG picked
        assertTrue(served(image).length > 0);
        assertEquals(0, strip.getPhotos().size());
        // the share asked for with the empty title does not come with this plain release
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void publishOnTheScreenTurned() throws Exception {
        ActivityController<ReleaseDynamicActivity> screen = releaseScreen("13910110006");
        page(screen.get(), R.id.release_dynamic_release_company_dynamic, ReleaseDynamicReleaseDynamicFragment.class);
        ReleaseDynamicActivity release = screen.recreate().get(); // its pager brings back the pages it held
        View form = page(release, R.id.release_dynamic_release_company_dynamic, ReleaseDynamicReleaseDynamicFragment.class);
        ((EditText) form.findViewById(R.id.dynamic_title)).setText("转屏");
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.toastIs("发布动态成功");
        assertEquals("转屏", lastStatus(companyId).get("title").getAsString());
    }

    /** Taps release; once the form's progress dialog is gone, the latest toast. */
    private static String release(ReleaseDynamicActivity release) throws Exception {
        release.findViewById(R.id.release_dynamic_release_btn).performClick();
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Two photos on the form, the first one's copy gone from the device: its upload fails at once, the other's
     * reports last, and nothing is posted. Both removed in the viewer, the next release posts neither.
     */
    private void uploadFailsThenNoPhotos(ReleaseDynamicActivity release, View form, int strip, String failed, String posted) throws Exception {
        ShowPhotoItemContainer photos = (ShowPhotoItemContainer) form.findViewById(strip);
        TestHost.pickPhoto(release, photos);
        TestHost.pickPhoto(release, photos);
        String gone = photos.getPhotos().get(0), sent = photos.getPhotos().get(1);
        assertTrue(new File(gone).delete());
        String before = lastStatus(companyId).toString();
        assertEquals(failed, release(release));
        assertEquals(before, lastStatus(companyId).toString());

        TestHost.clickItem(photos.gridViewScoll, 0);
        Intent toViewer = shadowOf(release).getNextStartedActivity();
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, toViewer).setup().get();
        viewer.findViewById(mivanex.com.phonephotos.R.id.view_img_delete).performClick();
        viewer.findViewById(mivanex.com.phonephotos.R.id.view_img_delete).performClick();
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(release).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(posted, release(release));
        String status = lastStatus(companyId).toString();
        assertFalse(status.contains(new File(gone).getName()) || status.contains(new File(sent).getName()));
    }

    @Test
    public void photosThatFailToUploadAreNotPosted() throws Exception {
        TestHost.galleryPhoto("DCIM", "e", 1000);
        ReleaseDynamicActivity release = openRelease("13910110007");
        View sale = page(release, R.id.release_dynamic_me_sale, ReleaseDynamicMeSaleFragment.class);
        for (int field : new int[]{R.id.description, R.id.product_name, R.id.company_product_applications, R.id.qty, R.id.price}) {
            fill(sale, field, "5");
        }
        sale.findViewById(R.id.end_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.datetime_btn_ok).performClick();
        uploadFailsThenNoPhotos(release, sale, R.id.saleDynamicPhoto, "图片上传失败", "发布销售动态成功");
        View status = page(release, R.id.release_dynamic_release_company_dynamic, ReleaseDynamicReleaseDynamicFragment.class);
        ((EditText) status.findViewById(R.id.dynamic_title)).setText("新品");
        uploadFailsThenNoPhotos(release, status, R.id.company_info_photo_container, "图片上传失败", "发布动态成功");

        View purchase = page(release, R.id.release_dynamic_me_procure, ReleaseDynamicMeProcureFragment.class);
        fillPurchase(purchase);
        uploadFailsThenNoPhotos(release, purchase, R.id.company_info_photo_container, "图片上传失败，请重试", "发布采购动态成功");
        fillPurchase(purchase);
        ShowPhotoItemContainer photos = (ShowPhotoItemContainer) purchase.findViewById(R.id.company_info_photo_container);
        TestHost.pickPhoto(release, photos);
        assertTrue(new File(photos.getPhotos().get(0)).delete());
        assertEquals("图片上传失败，请重试", release(release)); // the last upload to report failed
        standIn.server.stop();
        assertEquals("服务器错误，请稍后再试", release(release)); // no upload token
    }

    private static void fillPurchase(View form) {
        for (int field : new int[]{R.id.description, R.id.product_name, R.id.qty, R.id.product_manufactures}) {
            fill(form, field, "6");
        }
        form.findViewById(R.id.end_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.datetime_btn_ok).performClick();
    }

    @Test
    public void shareBoardAfterPublishingStatuses() throws Exception {
        ReleaseDynamicActivity release = openRelease("13910110003");
        View form = page(release, R.id.release_dynamic_release_company_dynamic, ReleaseDynamicReleaseDynamicFragment.class);
        int[] items = {R.id.popup_share_frends_circle, R.id.popup_share_qq, R.id.popup_share_qq_space};
        String[] platforms = {"wxtimeline", "qq", "qzone"};
        for (int i = 0; i < items.length; i++) {
            JsonObject status = publishToShare(release, form, "动态" + i);
            Intent sent = share(release, items[i]);
            assertEquals(platforms[i], sent.getStringExtra("platform"));
            assertEquals("动态" + i, sent.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals("内容", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(sent.getStringExtra("url").endsWith("?id=" + status.get("id").getAsLong()));
            TestHost.toastIs(platforms[i] + "平台分享成功");
        }

        JsonObject status = publishToShare(release, form, "二维码");
        String qr = TestHost.savedPicture(() -> assertNull(share(release, R.id.popup_share_qr)));
        assertTrue(qr.endsWith("?id=" + status.get("id").getAsLong()));
        TestHost.toastIs("二维码已保存至/sdcard/ralretia");

        publishToShare(release, form, "收藏");
        Intent wx = share(release, R.id.popup_share_copy_link);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());

        publishToShare(release, form, "图片");
        assertTrue(TestHost.savedPicture(() -> assertNull(share(release, R.id.popup_share_picture))).endsWith(".png"));
        TestHost.toastIs("图片已保存至/sdcard/ralretia");
    }

    @Test
    public void shareMyCardFromMeTab() throws Exception {
        User user = TestHost.registerWithCompany(standIn.server, "13910110005");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        home.findViewById(R.id.home_bottom_me).performClick();
        // the tab's push binding ends before the test does: Volley would hold back the same call in a later test
        TestHost.waitFor(() -> BPushUtils.isBind(home, user.getId()));
        View me = home.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).getView();
        String link = "http://www.app.example/m/user.html?id=" + user.getId();

        me.findViewById(R.id.home_my_share).performClick();
        Intent sent = share(home, R.id.popup_share_weixin);
        assertEquals("鸿达机械13910110005", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("主营产品或服务:数控机床", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, sent.getStringExtra("url"));
        assertEquals(standIn.server.root() + "/f/news1.png", sent.getStringExtra("image"));
        TestHost.toastIs("wxsession平台分享成功");

        me.findViewById(R.id.home_my_share).performClick();
        assertEquals(link, TestHost.savedPicture(() -> assertNull(share(home, R.id.popup_share_qr))));

        me.findViewById(R.id.home_my_share).performClick();
        Intent wx = share(home, R.id.popup_share_copy_link);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());

        me.findViewById(R.id.home_my_share).performClick();
        assertTrue(TestHost.savedPicture(() -> assertNull(share(home, R.id.popup_share_picture))).endsWith(".png"));
        TestHost.toastIs("图片已保存至/sdcard/ralretia");
    }

    /** Publishes a company status with "release and share"; the share board shows. */
    private JsonObject publishToShare(ReleaseDynamicActivity release, View form, String title) throws Exception {
        ((EditText) form.findViewById(R.id.dynamic_title)).setText(title);
        ((EditText) form.findViewById(R.id.dynamic_content)).setText("内容");
        ShadowToast.reset();
        release.findViewById(R.id.release_dynamic_release_share_btn).performClick();
        TestHost.toastIs("发布动态成功");
        return lastStatus(companyId);
    }
}
