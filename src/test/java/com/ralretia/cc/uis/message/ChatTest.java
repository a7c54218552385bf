package com.ralretia.cc.uis.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat between two accounts made through the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();
    private User me, other;
    private String otherToken;

    /** The other account registers on the app's login screen and logs out, then mine registers. */
    @Before
    public void twoAccounts() throws Exception {
        other = TestHost.registerInApp(standIn.server, "13910120002", "secret");
        otherToken = CEApp.token;
        TestHost.logOutInApp();
        me = TestHost.registerInApp(standIn.server, "13910120001", "secret");
    }

    /** The logged-in user opens the contact card of who and taps "发消息". */
    static ContactPersonDialogActivity chatWith(User who) throws Exception {
        ContactDetailsActivity card = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(CEApp.getInstance(), ContactDetailsActivity.class).putExtra("user_id", who.getId())).setup().get();
        waitFor(() -> who.getName().equals(text(card, R.id.title_navi_name)));
        click(card, R.id.message_send_message);
        return Robolectric.buildActivity(ContactPersonDialogActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sendTextThenPullOlderAndCopy() throws Exception {
        ContactPersonDialogActivity chat = chatWith(other);
        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.contact_msg_list);
        ListView list = pull.getRefreshableView();
        toastIs(chat.getString(R.string.list_empty));
        click(chat, R.id.msg_send_btn);
        toastIs("发送内容不能为空");
        type(chat, R.id.msg_content, "第一条");
        click(chat, R.id.msg_send_btn);
        waitFor(() -> rows(list) == 1);
        assertEquals("第一条", row(list, 1));
        assertEquals("", text(chat, R.id.msg_content));

        for (int i = 0; i < 10; i++) {
            api("POST", "/messages/", otherToken, "user_id", String.valueOf(other.getId()),
                    "friend_id", String.valueOf(me.getId()), "type", "text", "content", "回复" + i);
        }
        click(chat, R.id.title_navi_left);
        ContactPersonDialogActivity again = chatWith(other);
        PullToRefreshListView pull2 = (PullToRefreshListView) again.findViewById(R.id.contact_msg_list);
        ListView list2 = pull2.getRefreshableView();
        waitFor(() -> rows(list2) == 10);
        assertEquals("回复0", row(list2, 1));
        TestHost.pull(pull2, true);
        waitFor(() -> rows(list2) == 11);
        assertEquals("第一条", row(list2, 1));

        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 11, 11);
        toastIs("复制内容成功");
        ClipboardManager clip = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("回复9", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pushedMessageRefreshesOpenChat() throws Exception {
        ContactPersonDialogActivity chat = chatWith(other);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        toastIs(chat.getString(R.string.list_empty));
        api("POST", "/messages/", otherToken, "user_id", String.valueOf(other.getId()),
                "friend_id", String.valueOf(me.getId()), "type", "text", "content", "在吗");
        PushManager.pushMessage(chat, "在吗");
        waitFor(() -> rows(list) == 1);
        assertEquals("在吗", row(list, 1));
    }

    @Test
    public void sendPictureThroughPicker() throws Exception {
        ContactPersonDialogActivity chat = chatWith(other);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        TestHost.galleryPhoto("DCIM", "p1", 1000);
        click(chat, R.id.msg_select_other_btn);
        click(chat, R.id.msg_photo);
        TestHost.pickPhotos(chat, 1);

        waitFor(() -> rows(list) == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.typeImg).getVisibility());
        String image = api("GET", "/messages/users/" + other.getId() + "/conversations/" + me.getId(),
                otherToken).getAsJsonArray().get(0).getAsJsonObject().get("image").getAsString();
        assertTrue(new URL(image).openStream().readAllBytes().length > 0);
    }

    @Test
    public void tradeRequestsPickedInChatThenApprovedAndRejectedByTheOtherSide() throws Exception {
        long company = api("POST", "/company/", CEApp.token, "name", "甲公司", "advantages", "价格低").getAsJsonObject().get("id").getAsLong();
        api("POST", "/company/" + company + "/purchase", CEApp.token, "description", "采购钢管", "qty", "100");
        api("POST", "/company/" + company + "/sales", CEApp.token, "description", "出售铝板", "qty", "50");
        ContactPersonDialogActivity chat = chatWith(other);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        click(chat, R.id.msg_select_other_btn);
        pickMyStatus(chat, 1);
        toastIs("对方还没有加入公司，无法交易");
        api("POST", "/company/", otherToken, "name", "乙公司", "advantages", "交货快");
        pickMyStatus(chat, 1); // my sale, the newest
        waitFor(() -> rows(list) == 1);
        pickMyStatus(chat, 2); // my purchase
        waitFor(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tran_req).getVisibility());
        shadowOf(list).performItemClick(1);
        toastIs("等待对方确认！");

        TestHost.logOutInApp();
        TestHost.loginInApp("13910120002", "secret");
        ContactPersonDialogActivity theirs = chatWith(me);
        ListView requests = ((PullToRefreshListView) theirs.findViewById(R.id.contact_msg_list)).getRefreshableView();
        waitFor(() -> rows(requests) == 2);
        AlertDialog sale = request(requests, 1);
        assertEquals("出售铝板", ((TextView) sale.findViewById(R.id.description)).getText().toString());
        assertEquals("甲公司", ((TextView) sale.findViewById(R.id.company_name)).getText().toString());
        assertEquals("待确认", ((TextView) sale.findViewById(R.id.status_trade_status)).getText().toString());
        sale.findViewById(R.id.layout_parent).performClick();
        waitFor(() -> shadowOf(theirs).peekNextStartedActivity() != null);
        Intent details = shadowOf(theirs).getNextStartedActivity();
        assertEquals(TransFailedDetailActivity.class.getName(), details.getComponent().getClassName());
        TransFailedDetailActivity status = Robolectric.buildActivity(TransFailedDetailActivity.class, details).setup().get();
        assertTrue(shows(status.getWindow().getDecorView(), "出售铝板"));
        sale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs("交易成功");
        request(requests, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toastIs("交易终止成功");
        assertEquals("进行中", ((TextView) request(requests, 1).findViewById(R.id.status_trade_status)).getText().toString());
        assertEquals("已拒绝", ((TextView) request(requests, 2).findViewById(R.id.status_trade_status)).getText().toString());
    }

    /** Taps "交易" in the chat and picks the status at that row of my statuses. */
    private static void pickMyStatus(ContactPersonDialogActivity chat, int position) throws Exception {
        click(chat, R.id.msg_trans);
        Intent toPick = shadowOf(chat).getNextStartedActivity();
        MyCompanyDynamicActivity pick = Robolectric.buildActivity(MyCompanyDynamicActivity.class, toPick).setup().get();
        ListView mine = ((PullToRefreshListView) pick.findViewById(R.id.company_dynamic_list)).getRefreshableView();
        waitFor(() -> rows(mine) == 2);
        shadowOf(mine).performItemClick(position);
        shadowOf(chat).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Taps the trade request at that row; its dialog opens. */
    private static AlertDialog request(ListView list, int position) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(list).performItemClick(position);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the view or one inside it shows that text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A message row's text as the chat shows it (position counts the list's header). */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
