package com.ralretia.cc.uis.message;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.stub.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import mivanex.com.phonephotos.activities.SelectPhotoActivity;
import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.toastIs;
import static com.ralretia.cc.TestHost.type;
import static com.ralretia.cc.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32, J33, J35: the chat between two accounts made through the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();
    private User other;
    private String otherToken;
    private Intent toChat;

    /** The other account registers, then mine; I open its contact card and tap "发消息". */
    private ContactPersonDialogActivity openChat() throws Exception {
        if (toChat == null) {
            other = TestHost.registerInApp(standIn.server, "13910120002", "secret");
            otherToken = CEApp.token;
            TestHost.registerInApp(standIn.server, "13910120001", "secret");
            ContactDetailsActivity card = Robolectric.buildActivity(ContactDetailsActivity.class,
                    new Intent(CEApp.getInstance(), ContactDetailsActivity.class).putExtra("user_id", other.getId())).setup().get();
            waitFor(() -> "13910120002".equals(text(card, R.id.title_navi_name)));
            click(card, R.id.message_send_message);
            toChat = shadowOf(card).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ContactPersonDialogActivity.class, toChat).setup().get();
    }

    @Test
    public void sendTextThenPullOlderAndCopy() throws Exception {
        ContactPersonDialogActivity chat = openChat();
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
                    "friend_id", String.valueOf(CEApp.getInstance().getUser_2().getId()), "type", "text", "content", "回复" + i);
        }
        click(chat, R.id.title_navi_left);
        ContactPersonDialogActivity again = openChat();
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
        ContactPersonDialogActivity chat = openChat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        toastIs(chat.getString(R.string.list_empty));
        api("POST", "/messages/", otherToken, "user_id", String.valueOf(other.getId()),
                "friend_id", String.valueOf(CEApp.getInstance().getUser_2().getId()), "type", "text", "content", "在吗");
        PushManager.pushMessage(chat, "在吗");
        waitFor(() -> rows(list) == 1);
        assertEquals("在吗", row(list, 1));
    }

    @Test
    public void sendPictureThroughPicker() throws Exception {
        ContactPersonDialogActivity chat = openChat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.contact_msg_list)).getRefreshableView();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.DATA, photo.getPath());
        chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);

        click(chat, R.id.msg_select_other_btn);
        click(chat, R.id.msg_photo);
        Intent toAlbums = shadowOf(chat).getNextStartedActivity();
        SelectPhotoAlbumActivity albums = Robolectric.buildActivity(SelectPhotoAlbumActivity.class, toAlbums).setup().get();
        shadowOf((ListView) albums.findViewById(R.id.album_gridview)).performItemClick(0);
        Intent toPhotos = shadowOf(albums).getNextStartedActivity();
        SelectPhotoActivity photos = Robolectric.buildActivity(SelectPhotoActivity.class, toPhotos).setup().get();
        shadowOf((GridView) photos.findViewById(R.id.photo_gridview)).performItemClick(0);
        photos.findViewById(R.id.btn_sure).performClick();
        shadowOf(albums).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(chat).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());

        waitFor(() -> rows(list) == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.typeImg).getVisibility());
        String image = api("GET", "/messages/users/" + other.getId() + "/conversations/" + CEApp.getInstance().getUser_2().getId(),
                otherToken).getAsJsonArray().get(0).getAsJsonObject().get("image").getAsString();
        assertTrue(new URL(image).openStream().readAllBytes().length > 0);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A message row's text as the chat shows it (position counts the list's header). */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
