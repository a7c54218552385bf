package com.ralretia.cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestQueueManager;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.uis.home.MeFragment;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.me.SettingActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.stub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mivanex.com.phonephotos.activities.SelectPhotoActivity;
import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's base URL setting points at one port of this machine for the whole run,
 * and replies are awaited by running the main looper.
 */
public class TestHost {

    /** The port behind the app's cc.base_url setting, chosen once before CommonTools loads. */
    public static synchronized int port() {
        String url = System.getProperty("cc.base_url");
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + socket.getLocalPort() + "/api";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("cc.base_url", url);
        }
        return Integer.parseInt(url.replaceAll(".*:(\\d+)/api", "$1"));
    }

    /** Runs the main looper until the condition holds or 15 s pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A rule: the API stand-in on the app's port for each test, the app logged out at its start. */
    public static class StandIn extends ExternalResource {
        public ApiServer server;

        @Override
        protected void before() throws Exception {
            server = ApiServer.start(port());
            System.setProperty("cc.upload_host", server.uploadHost());
            DeviceKeyStore.install();
            CEConstant.isLogin = false;
            // a new app process: the app's request queue does not hold requests whose replies an earlier test dropped
            Field only = RequestQueueManager.class.getDeclaredField("instance");
            only.setAccessible(true);
            RequestQueue old = only.get(null) == null ? null : RequestQueueManager.getInstance().getVolleyRequestQueue();
            if (old != null) {
                old.cancelAll(request -> true);
                old.stop();
            }
            only.set(null, null);
            RequestQueueManager.getInstance().init(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Waits until the latest toast shows text. */
    public static void toastIs(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The server cannot be reached: the app says so, its progress dialog closed. */
    public static void serverErrorShown() throws Exception {
        toastIs(RuntimeEnvironment.getApplication().getString(R.string.warning_server_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A user registers on the app's login screen with the SMS code the phone got, and is logged in. */
    public static User registerInApp(ApiServer server, String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.title_navi_right_text);
        type(login, R.id.register_phone, phone);
        click(login, R.id.verifi_code_click);
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.verifi_code_content, server.lastSmsCode(phone));
        type(login, R.id.register_password_1, password);
        click(login, R.id.login_query_btn);
        waitFor(login::isFinishing);
        return CEApp.getInstance().getCurrentUser();
    }

    /** Another user of the app, registered through the stand-in's API: its reply, with id and token. */
    public static JsonObject otherUser(ApiServer server, String phone) throws Exception {
        api("GET", "/account/request-verify-code?phonenumber=" + phone, null);
        return api("POST", "/account/register", null, "phonenumber", phone, "code", server.lastSmsCode(phone),
                "password", "secret").getAsJsonObject();
    }

    /** One call to the stand-in's API as the user with that token (null: none); form fields as name, value pairs. */
    public static JsonElement api(String method, String path, String token, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cc.base_url") + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (reply.get("code").getAsInt() != 0) {
                throw new AssertionError(path + ": " + reply.get("error").getAsString());
            }
            return reply.get("data");
        }
    }

    /**
     * A photo on the device: its row in the media store (Robolectric's provider, set up on first use), filed in the
     * album's folder with the time it was taken, and a small PNG written at the path the store names. Returns the path.
     */
    public static String galleryPhoto(String album, String name, long taken) throws IOException {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (ShadowContentResolver.getProvider(images) == null) {
            Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, album + "/");
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        try (Cursor c = resolver.query(resolver.insert(images, row), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            return file.getPath();
        }
    }

    /** Taps the list's or grid's item at position, as laid out on the screen. */
    public static void clickItem(AdapterView<?> list, int position) {
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** On the photo module's screens that caller started: the first album, its first n photos, confirm; the result goes back to caller. */
    public static void pickPhotos(Activity caller, int n) {
        Intent toAlbums = shadowOf(caller).getNextStartedActivity();
        SelectPhotoAlbumActivity albums = Robolectric.buildActivity(SelectPhotoAlbumActivity.class, toAlbums).setup().get();
        clickItem((AdapterView<?>) albums.findViewById(mivanex.com.phonephotos.R.id.album_gridview), 0);
        Intent toGrid = shadowOf(albums).getNextStartedActivity();
        SelectPhotoActivity grid = Robolectric.buildActivity(SelectPhotoActivity.class, toGrid).setup().get();
        for (int i = 0; i < n; i++) {
            clickItem((AdapterView<?>) grid.findViewById(mivanex.com.phonephotos.R.id.photo_gridview), i);
        }
        grid.findViewById(mivanex.com.phonephotos.R.id.btn_sure).performClick();
        shadowOf(albums).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(caller).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
    }

    /** The logged-in user logs out as the app offers it: Me tab, settings, "退出登录", confirm; returns that home screen. */
    public static ChongErActivity logOutInApp() throws Exception {
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        click(home, R.id.home_bottom_me);
        home.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).getView()
                .findViewById(R.id.title_navi_right_icon).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        click(settings, R.id.exit_login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        return home;
    }

    /** A registered user logs in on the app's login screen; the app then holds that user. */
    public static User loginInApp(String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_query_btn);
        waitFor(login::isFinishing);
        return CEApp.getInstance().getCurrentUser();
    }

    /** The user scrolls the list to its top (down) or end, drags it further that way and lets go. */
    public static void pull(PullToRefreshListView pull, boolean down) {
        ListView list = pull.getRefreshableView();
        list.setSelection(down ? list.getHeaderViewsCount() : list.getCount() - list.getFooterViewsCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float x = pull.getWidth() / 2f, from = pull.getHeight() * (down ? 0.1f : 0.9f), to = pull.getHeight() * (down ? 0.9f : 0.1f);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * Taps the strip's add slot, which starts the photo module from host; there picks the first
     * album's first photo and confirms; each result goes back the way it came, and the strip shows
     * the photo once the form has compressed it.
     */
    public static void pickPhoto(Activity host, ShowPhotoItemContainer strip) throws Exception {
        int shown = strip.getPhotos().size();
        clickItem(strip.gridViewScoll, strip.gridViewScoll.getCount() - 1);
        pickPhotos(host, 1);
        waitFor(() -> strip.getPhotos().size() == shown + 1);
    }

    /** The finished screen's result goes back to the host that started it. */
    public static void back(Activity host, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the action; the one picture it saved in the app's photo folder: its QR code's text if it has one, else its name. */
    public static String savedPicture(Runnable action) throws Exception {
        File dir = new File(CEConstant.PHOTO_DIR);
        dir.mkdirs();
        List<String> before = Arrays.asList(dir.list());
        action.run();
        File[] saved = dir.listFiles((d, name) -> !before.contains(name));
        assertEquals(1, saved.length);
        BufferedImage image = ImageIO.read(saved[0]);
        int w = image.getWidth(), h = image.getHeight();
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText();
        } catch (NotFoundException e) {
            return saved[0].getName();
        }
    }

    /**
     * A user registers in the app, creates a company through the stand-in's API, and logs in again
     * on the login screen so the app holds the company; the user as the app holds it.
     */
    public static User registerWithCompany(ApiServer server, String phone) throws Exception {
        registerInApp(server, phone, "secret");
        api("POST", "/company/", CEApp.token, "name", "鸿达机械" + phone, "products", "数控机床", "province", "广东省",
                "city", "东莞市", "address", "长安镇", "advantages", "精度高", "headcount", "51-200人",
                "manufactures", "来料加工", "images", server.root() + "/f/news1.png");
        return loginInApp(phone, "secret");
    }

    /** A company made through the stand-in's API by the user with that token, who joins it: its id. */
    public static long company(String token, String name) throws IOException {
        return api("POST", "/company/", token, "name", name, "province", "广东省", "city", "深圳市", "address", "一路1号",
                "advantages", "交期快,品质好", "headcount", "50-100人", "products", "布料", "oprs", "生产厂家")
                .getAsJsonObject().get("id").getAsLong();
    }

    /** The app's user makes a company (through the stand-in's API) and comes back from the editor to the me tab. */
    public static long companyInApp(FragmentActivity home, String name) throws Exception {
        long id = company(CEApp.token, name);
        home.findViewById(R.id.home_bottom_me).performClick();
        click(home, R.id.home_my_company_edit);
        Intent editor = Shadows.shadowOf(home).getNextStartedActivity();
        Shadows.shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null);
        waitFor(() -> CEApp.getInstance().getCurrentUser().getCompany() != null);
        return id;
    }

    /** The view of a list's row at that position, the list laid out on a phone's screen. */
    public static View row(ListView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }
}
