package com.ralretia.cc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestQueueManager;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.stub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

    /** The user scrolls a pull list to its end and pulls it up past its footer, which asks for the next page. */
    public static void pullUp(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        rows.setSelection(rows.getCount() - 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {0, -30, -32, -2 * list.getHeight(), -2 * list.getHeight()};
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 5, list.getHeight() - 5 + ys[i], 0));
        }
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
        waitFor(() -> CEApp.getInstance().getUser_2().getCompany() != null);
        return id;
    }

    /** The view of a list's row at that position, the list laid out on a phone's screen. */
    public static View row(ListView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }
}
