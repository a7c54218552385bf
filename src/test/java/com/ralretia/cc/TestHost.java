package com.ralretia.cc;

import com.ralretia.cc.utils.CEConstant;
import com.ralretia.stub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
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
}
