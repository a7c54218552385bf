package com.ralretia.cc;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.stub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import mivanex.com.phonephotos.activities.SelectPhotoActivity;
import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static org.junit.Assert.assertEquals;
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
            CEConstant.isLogin = false;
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
        return CEApp.getInstance().getUser_2();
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

    /** A photo taken on the device: its row in the media store and a real image file where the row says. */
    public static String devicePhoto(String name) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            Path file = Paths.get(c.getString(0));
            Files.createDirectories(file.getParent());
            Files.copy(Paths.get("stubs/data/files/news1.png"), file, StandardCopyOption.REPLACE_EXISTING);
            return file.toString();
        }
    }

    /**
     * Taps the strip's add slot, which starts the photo module from host; there picks the first
     * album's first photo and confirms; each result goes back the way it came, and the strip shows
     * the photo once the form has compressed it.
     */
    public static void pickPhoto(Activity host, ShowPhotoItemContainer strip) throws Exception {
        int shown = strip.getPhotos().size();
        strip.gridViewScoll.performItemClick(null, strip.gridViewScoll.getCount() - 1, 0);
        Activity albums = Robolectric.buildActivity(SelectPhotoAlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((ListView) albums.findViewById(mivanex.com.phonephotos.R.id.album_gridview)).performItemClick(null, 0, 0);
        Activity photos = Robolectric.buildActivity(SelectPhotoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        ((GridView) photos.findViewById(mivanex.com.phonephotos.R.id.photo_gridview)).performItemClick(null, 0, 0);
        photos.findViewById(mivanex.com.phonephotos.R.id.btn_sure).performClick();
        back(albums, photos);
        back(host, albums);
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
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_query_btn);
        waitFor(login::isFinishing);
        return CEApp.getInstance().getUser_2();
    }
}
