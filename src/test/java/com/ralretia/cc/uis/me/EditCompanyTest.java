package com.ralretia.cc.uis.me;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.views.widgets.DefineTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my company: create with the pickers and photos, update as its creator, join an existing one. */
@RunWith(RobolectricTestRunner.class)
public class EditCompanyTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    static String content(View root, int id) {
        return ((DefineTextView) root.findViewById(id)).getContent();
    }

    /** Opens the dictionary screen that the row id starts from the company page. */
    static DictionaryActivity picker(MyEditorActivity editor, View page, int id) {
        page.findViewById(id).performClick();
        return Robolectric.buildActivity(DictionaryActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    static void handBack(MyEditorActivity editor, android.app.Activity picker) {
        shadowOf(editor).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the company search that the name row's icon starts. */
    static JoinCompanyActivity join(MyEditorActivity editor, View page) {
        page.findViewById(R.id.as_the_company_flag).findViewById(R.id.right_img).performClick();
        return Robolectric.buildActivity(JoinCompanyActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    /** Searches the typed name and picks the one company found. */
    static void pickTheCompanyFound(MyEditorActivity editor, View page) throws Exception {
        JoinCompanyActivity join = join(editor, page);
        PullToRefreshListView found = (PullToRefreshListView) join.findViewById(R.id.joinCompanyList);
        TestHost.waitFor(() -> MeTabTest.rows(found) == 1);
        ListView lv = found.getRefreshableView();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.joinCompanyBtn).performClick();
        handBack(editor, join);
    }

    @Test
    public void createWithPickersAndPhotosThenUpdateAsCreator() throws Exception {
        TestHost.galleryPhoto("DCIM", "a", 2000);
        TestHost.galleryPhoto("DCIM", "b", 1000);
        User user = TestHost.registerInApp(standIn.server, "13910130031", "secret");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        MyEditorActivity editor = EditPersonTest.openEditor(home);
        View page = EditPersonTest.page(editor, MyEditCompanyFragment.class).getView();
        EditPersonTest.edit(page, R.id.as_the_company_flag).setText("甲公司");

        DictionaryActivity regions = picker(editor, page, R.id.disctrict);
        ((ListView) regions.findViewById(R.id.dictionary_list)).performItemClick(null, 3, 3);
        ((ListView) regions.findViewById(R.id.two_dictionary_list)).performItemClick(null, 1, 1);
        handBack(editor, regions);
        assertEquals("广东省 深圳市", content(page, R.id.disctrict));

        DictionaryActivity headcount = picker(editor, page, R.id.headcount);
        ListView counts = (ListView) headcount.findViewById(R.id.dictionary_list);
        TestHost.waitFor(() -> counts.getCount() > 1);
        counts.performItemClick(null, 1, 1);
        handBack(editor, headcount);
        assertTrue(!content(page, R.id.headcount).isEmpty());

        // at most three advantages: a fourth pick is refused with the message
        DictionaryActivity advantages = picker(editor, page, R.id.advantage);
        ListView list = (ListView) advantages.findViewById(R.id.dictionary_list);
        TestHost.waitFor(() -> list.getCount() == 5);
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, i);
        }
        TestHost.toastIs("最多选择3项");
        advantages.onBackPressed();
        handBack(editor, advantages);
        assertEquals("交期快,价格优,质量稳定", content(page, R.id.advantage));

        ShowPhotoItemContainer photos = (ShowPhotoItemContainer) page.findViewById(R.id.company_photos);
        photos.gridViewScoll.performItemClick(null, 0, 0);
        TestHost.pickPhotos(editor, 2);
        TestHost.waitFor(() -> photos.getPhotos().size() == 2);
        page.findViewById(R.id.myEditSaveBtn).performClick();
        TestHost.toastIs("创建公司信息成功");
        page.findViewById(R.id.myEditSaveBtn).performClick(); // saved again: the company just made is updated
        TestHost.toastIs("更新公司信息成功");

        JsonObject company = TestHost.api("GET", "/users/" + user.getId(), CEApp.token).getAsJsonObject()
                .getAsJsonObject("company");
        assertEquals("甲公司", company.get("name").getAsString());
        assertEquals("深圳市", company.get("city").getAsString());
        assertEquals("交期快,价格优,质量稳定", company.get("advantages").getAsString());
        String[] images = company.get("images").getAsString().split(",");
        assertEquals(2, images.length);
        assertTrue(images[0].startsWith(standIn.server.root() + "/f/"));

        // back on the Me tab with the company, then its creator updates it
        EditPersonTest.leave(home, editor);
        View me = MeTabTest.meTab(home).getView();
        TestHost.waitFor(() -> "甲公司".equals(content(me, R.id.company_name)));
        editor = EditPersonTest.openEditor(home);
        View again = EditPersonTest.page(editor, MyEditCompanyFragment.class).getView();
        assertEquals("广东省 深圳市", content(again, R.id.disctrict));
        EditPersonTest.edit(again, R.id.company_description).setText("老牌企业");
        ShadowToast.reset(); // the same message as the second save above
        again.findViewById(R.id.myEditSaveBtn).performClick();
        TestHost.toastIs("更新公司信息成功");
        company = TestHost.api("GET", "/company/" + company.get("id").getAsLong(), CEApp.token).getAsJsonObject();
        assertEquals("老牌企业", company.get("description").getAsString());
        assertEquals(Arrays.asList(images), Arrays.asList(company.get("images").getAsString().split(",")));

        // both photos deleted in the viewer, then saved: the company keeps none
        ((ShowPhotoItemContainer) again.findViewById(R.id.company_photos)).gridViewScoll.performItemClick(null, 0, 0);
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        viewer.findViewById(mivanex.com.phonephotos.R.id.view_img_delete).performClick();
        viewer.findViewById(mivanex.com.phonephotos.R.id.view_img_delete).performClick();
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        handBack(editor, viewer);
        again.findViewById(R.id.myEditSaveBtn).performClick();
        String path = "/company/" + company.get("id").getAsLong();
        TestHost.waitFor(() -> TestHost.api("GET", path, CEApp.token).getAsJsonObject().get("images").getAsString().isEmpty());

        // the server unreachable: the company search says so, a multiple-choice picker still closes
        standIn.server.stop();
        join(editor, again);
        TestHost.serverErrorShown();
        DictionaryActivity unloaded = picker(editor, again, R.id.advantage);
        unloaded.findViewById(R.id.title_navi_left).performClick();
        assertTrue(unloaded.isFinishing());
        picker(editor, again, R.id.advantage).onBackPressed();
    }

    @Test
    public void joinAnExistingCompanyThenTheMeTabShowsItsPhotosAndOrders() throws Exception {
        String images = standIn.server.root() + "/f/a.jpg," + standIn.server.root() + "/f/b.jpg";
        JsonObject[] a = MyCollectTest.userWithCompany(standIn, "13910130032", "丙公司", images);
        JsonObject[] b = MyCollectTest.userWithCompany(standIn, "13910130033", "丁公司", "");
        long sale = MyCollectTest.post(b, "sales", "product_name", "钢管", "qty", "7");
        long order = TestHost.api("POST", "/orders/", a[0].get("token").getAsString(), "statuses_id", String.valueOf(sale),
                "req_remark", "要货").getAsJsonObject().get("id").getAsLong();
        TestHost.api("POST", "/orders/" + order + "/approve", b[0].get("token").getAsString(), "remark", "好");

        TestHost.registerInApp(standIn.server, "13910130034", "secret");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        MyEditorActivity editor = EditPersonTest.openEditor(home);
        View page = EditPersonTest.page(editor, MyEditCompanyFragment.class).getView();
        EditPersonTest.edit(page, R.id.as_the_company_flag).setText("丙");
        pickTheCompanyFound(editor, page);
        // a new company chosen instead: the form is empty and editable again; then 丙公司 picked again
        JoinCompanyActivity create = join(editor, page);
        create.findViewById(R.id.editCreateCompanyInfo).performClick();
        handBack(editor, create);
        EditText products = EditPersonTest.edit(page, R.id.company_products);
        assertTrue(products.isEnabled());
        assertEquals("", products.getText().toString());
        pickTheCompanyFound(editor, page);
        assertEquals("丙公司", EditPersonTest.edit(page, R.id.as_the_company_flag).getText().toString());

        page.findViewById(R.id.myEditSaveBtn).performClick();
        TestHost.toastIs("加入公司成功");
        EditPersonTest.leave(home, editor);
        View me = MeTabTest.meTab(home).getView();
        TestHost.waitFor(() -> "丙公司".equals(content(me, R.id.company_name)));
        ShowPhotoItemContainer photos = (ShowPhotoItemContainer) me.findViewById(R.id.photo_container);
        assertEquals(Arrays.asList(images.split(",")), photos.getPhotos());
        TestHost.waitFor(() -> ((android.view.ViewGroup) me.findViewById(R.id.order_layout)).getChildCount() == 1);
    }
}
