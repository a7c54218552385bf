package com.ralretia.cc.net;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.net.http.listener.ResponseListener;
import com.ralretia.cc.utils.CEConstant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's network layer (RequestManager, its requests and listeners) against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private String reply;

    /** What the listener was handed. */
    private final Object[] got = new Object[1];

    private final ResponseClassListener listener = new ResponseClassListener() {
        @Override
        public void onResult(JsonElement dataBean) {
            got[0] = dataBean;
        }

        @Override
        public void onError(String error) {
            got[0] = "error:" + error;
        }

        @Override
        public void onFailure(VolleyError e) {
            got[0] = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHost.port()), 0);
        server.createContext("/api", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " "
                        + body.toString("UTF-8"));
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        CEConstant.isLogin = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Object await() throws Exception {
        TestHost.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void codeZeroHandsDataToOnResult() throws Exception {
        reply = "{\"code\":0,\"data\":{\"id\":7,\"name\":\"张三\"}}";
        RequestManager.getParseClass("/users/7", this, listener);
        JsonElement data = (JsonElement) await();
        assertEquals("张三", data.getAsJsonObject().get("name").getAsString());
        assertEquals("GET /api/users/7 null ", seen.get(0));
    }

    @Test
    public void postSendsFormFieldsAndOtherCodeHandsErrorToOnError() throws Exception {
        reply = "{\"code\":401,\"error\":\"密码错误\"}";
        RequestParams params = new RequestParams();
        params.put("phonenumber", "13800000000");
        params.put("password", "a b&c");
        RequestManager.postParseClass("/account/login", this, params, listener);
        assertEquals("error:密码错误", await());
        assertEquals("POST /api/account/login null phonenumber=13800000000&password=a+b%26c&", seen.get(0));
    }

    @Test
    public void tokenHeaderIsSentOnceLoggedIn() throws Exception {
        reply = "{\"code\":0,\"data\":[]}";
        CEApp.token = "tok123";
        CEConstant.isLogin = true;
        RequestManager.deleteParseClass("/statuses/d/3", this, listener);
        assertNotNull(await());
        RequestParams params = new RequestParams();
        params.put("title", "t");
        got[0] = null;
        RequestManager.putParseClass("/users/1", this, params, listener);
        await();
        assertEquals("DELETE /api/statuses/d/3 Bearer tok123 ", seen.get(0));
        assertEquals("PUT /api/users/1 Bearer tok123 title=t&", seen.get(1));
    }

    @Test
    public void absoluteCallsSendTheirUrlAsGiven() throws Exception {
        reply = "{\"code\":0,\"data\":[]}";
        String news = System.getProperty("cc.base_url") + "/news";
        RequestManager.getAbs(news, this, new ResponseListener());
        RequestManager.postAbs(news, this, new ResponseListener());
        TestHost.waitFor(() -> seen.size() == 2);
        assertTrue(seen.contains("GET /api/news null "));
        assertTrue(seen.contains("POST /api/news null "));
    }

    @Test
    public void failedConnectionReachesOnFailure() throws Exception {
        server.stop(0);
        server = null;
        reply = null;
        RequestManager.getParseClass("/news?pagesize=10", this, listener);
        VolleyError error = (VolleyError) await();
        assertNull(error.networkResponse);
    }
}
