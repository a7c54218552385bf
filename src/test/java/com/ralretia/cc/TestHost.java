package com.ralretia.cc;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

    /** The device's media store as the photo pickers query it: image rows kept in SQLite. */
    public static class MediaRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, longitude REAL,"
                    + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete("images", where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return db.update("images", values, where, args);
        }
    }

    /** Real PNG files in an album of the device's storage, each with its media store row; returns their paths. */
    public static List<String> devicePhotos(String album, String... names) throws IOException {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40, 120, 200));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
            row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
