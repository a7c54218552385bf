package com.ralretia.cc.uis.message;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.company_dynamic.OtherCompanyDynamicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mivanex.com.phonephotos.activities.ShowPhotoActivity;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contact's card: person, company and its trade in progress; collect the person; their statuses; message them. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void contactCardShowsCompanyAndOrdersCollectsAndLeadsOn() throws Exception {
        User other = TestHost.registerInApp(standIn.server, "13910120004", "secret");
        String otherToken = CEApp.token;
        long company = api("POST", "/company/", otherToken, "name", "乙公司", "address", "江苏南京", "advantages", "交货快").getAsJsonObject().get("id").getAsLong();
        String photo = standIn.server.root() + "/f/news1.png";
        long sale = api("POST", "/company/" + company + "/sales", otherToken, "description", "出售铝板", "images", photo)
                .getAsJsonObject().get("id").getAsLong();
        TestHost.logOutInApp();
        User me = TestHost.registerInApp(standIn.server, "13910120003", "secret");
        api("POST", "/company/", CEApp.token, "name", "甲公司", "advantages", "价格低");
        long order = api("POST", "/orders/", CEApp.token, "statuses_id", String.valueOf(sale), "req_remark", "")
                .getAsJsonObject().get("id").getAsLong();
        api("POST", "/orders/" + order + "/approve", otherToken, "remark", "");

        ContactDetailsActivity gone = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(CEApp.getInstance(), ContactDetailsActivity.class).putExtra("user_id", 9999L)).setup().get();
        toastIs("用户不存在");
        for (int button : new int[]{R.id.title_navi_checkbox, R.id.check_dynamic, R.id.message_send_message}) {
            click(gone, button); // no user loaded: nothing to collect, open or message
        }
        assertFalse(((CheckBox) gone.findViewById(R.id.title_navi_checkbox)).isChecked());
        assertNull(shadowOf(gone).getNextStartedActivity());

        ContactDetailsActivity card = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(CEApp.getInstance(), ContactDetailsActivity.class).putExtra("user_id", other.getId())).setup().get();
        waitFor(() -> "13910120004".equals(((TextView) card.findViewById(R.id.title_navi_name)).getText().toString()));
        assertTrue(ChatTest.shows(card.findViewById(R.id.company_name), "乙公司"));
        assertTrue(ChatTest.shows(card.findViewById(R.id.company_address), "江苏南京"));
        ViewGroup orders = (ViewGroup) card.findViewById(R.id.order_layout);
        waitFor(() -> orders.getChildCount() == 1);
        assertTrue(ChatTest.shows(orders, "出售铝板"));
        shadowOf((GridView) orders.getChildAt(0).findViewById(R.id.photoContainerImgs)).performItemClick(0);
        Intent viewer = shadowOf(card).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo, viewer.getStringArrayListExtra("photoUrls").get(0));

        click(card, R.id.title_navi_checkbox);
        toastIs("收藏成功");
        JsonArray likes = api("GET", "/users/" + me.getId() + "/likes", CEApp.token).getAsJsonArray();
        assertEquals(other.getId(), likes.get(0).getAsJsonObject().get("target_id").getAsLong());
        click(card, R.id.title_navi_checkbox);
        toastIs("删除成功");
        assertEquals(0, api("GET", "/users/" + me.getId() + "/likes", CEApp.token).getAsJsonArray().size());

        click(card, R.id.check_dynamic);
        Intent toStatuses = shadowOf(card).getNextStartedActivity();
        OtherCompanyDynamicActivity statuses = Robolectric.buildActivity(OtherCompanyDynamicActivity.class, toStatuses).setup().get();
        waitFor(() -> ChatTest.shows(statuses.getWindow().getDecorView(), "出售铝板"));

        click(card, R.id.message_send_message);
        Intent toChat = shadowOf(card).getNextStartedActivity();
        assertEquals(ContactPersonDialogActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(other.getId(), toChat.getLongExtra("frinds_id", 0));
    }
}
