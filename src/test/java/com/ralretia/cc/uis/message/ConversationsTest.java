package com.ralretia.cc.uis.message;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.home.MessageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The conversations list, paged, opens the chat and is refreshed after it; a long press deletes a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void conversationsPagedOpenChatAndDeleteByLongPress() throws Exception {
        User me = TestHost.registerInApp(standIn.server, "13910120001", "secret");
        for (int i = 0; i < 11; i++) {
            JsonObject other = TestHost.otherUser(standIn.server, "139101201" + (10 + i));
            api("POST", "/messages/", other.get("token").getAsString(), "user_id", other.get("id").getAsString(),
                    "friend_id", String.valueOf(me.getId()), "type", "text", "content", "你好" + i);
        }
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        home.findViewById(R.id.home_bottom_message).performClick();
        MessageFragment messages = (MessageFragment) home.getSupportFragmentManager()
                .findFragmentByTag(MessageFragment.class.getName());
        PullToRefreshListView pull = (PullToRefreshListView) messages.getView().findViewById(R.id.message_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        assertEquals("你好10", text(list, 1, R.id.recently_message));
        assertEquals("13910120120", text(list, 1, R.id.persion_name));

        TestHost.pull(pull, false);
        waitFor(() -> rows(list) == 11);
        assertEquals("你好0", text(list, 11, R.id.recently_message));

        shadowOf(list).performItemClick(1);
        Intent toChat = shadowOf(home).getNextStartedActivity();
        ContactPersonDialogActivity chat = Robolectric.buildActivity(ContactPersonDialogActivity.class, toChat).setup().get();
        ListView chatList = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        waitFor(() -> rows(chatList) == 1);
        assertEquals("你好10", text(chatList, 1, R.id.tv_chatcontent));
        assertEquals("13910120120", ((TextView) chat.findViewById(R.id.title_navi_name)).getText().toString());
        TestHost.type(chat, R.id.msg_content, "收到");
        TestHost.click(chat, R.id.msg_send_btn);
        waitFor(() -> rows(chatList) == 2);
        TestHost.click(chat, R.id.title_navi_left);
        shadowOf(home).receiveResult(toChat, shadowOf(chat).getResultCode(), null);
        waitFor(() -> "收到".equals(text(list, 1, R.id.recently_message)));
        assertEquals(10, rows(list));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
        PopupWindow delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        delete.getContentView().findViewById(R.id.deleteMsg).performClick();
        toastIs("删除成功");
        waitFor(() -> "你好0".equals(text(list, 10, R.id.recently_message)));
        assertEquals(10, rows(list));
    }

    @Test
    public void aRowReusedForAFriendWithoutAvatarKeepsTheDefaultPicture() throws Exception {
        User me = TestHost.registerInApp(standIn.server, "13910120002", "secret");
        for (String phone : new String[]{"13910120003", "13910120004"}) {
            JsonObject other = TestHost.otherUser(standIn.server, phone);
            String token = other.get("token").getAsString(), id = other.get("id").getAsString();
            if (phone.endsWith("3")) {
                api("PUT", "/users/" + id, token, "avatar", standIn.server.root() + "/f/news1.png");
            }
            api("POST", "/messages/", token, "user_id", id, "friend_id", String.valueOf(me.getId()), "type", "text", "content", phone);
        }
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        home.findViewById(R.id.home_bottom_message).performClick();
        ListView list = ((PullToRefreshListView) home.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName())
                .getView().findViewById(R.id.message_list)).getRefreshableView();
        waitFor(() -> rows(list) == 2);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(1, null, list); // the friend with an avatar, whose picture is loading
        rows.getView(0, row, list); // scrolled: the row now shows the friend without one
        ImageView shown = rows.getView(1, null, list).findViewById(R.id.avatar); // the same picture, loaded once for both
        waitFor(() -> shown.getDrawable() != null && shadowOf(shown.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(R.mipmap.empty_people_img, shadowOf(((ImageView) row.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A row's text as the list shows it (position counts the list's header). */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
