package com.ralretia.cc.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.net.tools.CommonTools;
import com.ralretia.cc.utils.CEConstant;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's network layer and the Qiniu SDK, as the screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();
    private final Object[] got = new Object[1];

    private JsonElement call(String method, String path, RequestParams params) throws Exception {
        got[0] = null;
        ResponseClassListener listener = new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                got[0] = dataBean;
            }

            @Override
            public void onError(String error) {
                got[0] = "error:" + error;
            }
        };
        if (method.equals("GET")) {
            RequestManager.getParseClass(path, this, listener);
        } else {
            RequestManager.postParseClass(path, this, params, listener);
        }
        TestHost.waitFor(() -> got[0] != null);
        if (got[0] instanceof String) {
            throw new AssertionError(got[0]);
        }
        return (JsonElement) got[0];
    }

    private static RequestParams account(String phone, String code, String password) {
        RequestParams params = new RequestParams();
        params.put("phonenumber", phone);
        params.put("code", code);
        params.put("password", password);
        return params;
    }

    @Test
    public void registerLoginAndFetchTheUser() throws Exception {
        call("GET", "/account/request-verify-code?phonenumber=13800000001", null);
        String code = standIn.server.lastSmsCode("13800000001");
        try {
            call("POST", "/account/register", account("13800000001", "000000".equals(code) ? "111111" : "000000", "pw"));
            throw new IllegalStateException("a wrong code registered");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage().startsWith("error:"));
        }
        call("POST", "/account/register", account("13800000001", code, "secret"));

        try {
            call("POST", "/account/login", account("13800000001", null, "wrong"));
            throw new IllegalStateException("a wrong password logged in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage().startsWith("error:"));
        }
        User user = new Gson().fromJson(call("POST", "/account/login", account("13800000001", null, "secret")), User.class);
        assertFalse(user.getToken().isEmpty());
        CEApp.getInstance().setUser(user);
        CEConstant.isLogin = true;

        User fetched = new Gson().fromJson(call("GET", "/users/" + user.getId(), null), User.class);
        assertEquals("13800000001", fetched.getPhonenumber());
    }

    @Test
    public void photoUploadsWithTheTokenFromTheServer() throws Exception {
        UploadToken token = new Gson().fromJson(call("GET", "/files/token", null), UploadToken.class);
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        final ResponseInfo[] info = new ResponseInfo[1];
        CommonTools.newUploadManager().put(photo.getPath(), "k1.jpg", token.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                info[0] = responseInfo;
            }
        }, null);
        TestHost.waitFor(() -> info[0] != null);
        assertTrue(info[0].toString(), info[0].isOK());
        try (InputStream in = new URL(token.getUrl_prefix() + "/k1.jpg").openStream()) {
            byte[] back = new byte[bytes.length];
            int n = 0;
            for (int r; n < back.length && (r = in.read(back, n, back.length - n)) > 0; ) {
                n += r;
            }
            assertArrayEquals(bytes, back);
        }

        info[0] = null;
        CommonTools.newUploadManager().put(photo.getPath(), "k2.jpg", "forged", new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                info[0] = responseInfo;
            }
        }, null);
        TestHost.waitFor(() -> info[0] != null);
        assertFalse(info[0].isOK());
    }
}
