/*
 * Volley HTTP stack whose connections come from an OkHttp client instead of the platform URL
 * connection, while HurlStack's request and response handling is reused.
 */
package com.ralretia.cc.net.http.httpstack;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

  /**
     * An {@link com.android.volley.toolbox.HttpStack HttpStack} implementation which
     * uses OkHttp as its transport.
     */
    public  class OkHttpStack extends HurlStack {
      private OkHttpClient okHttpClient;
        /**
         * One client per stack instance, with a connect timeout of 30 seconds and write and read
         * timeouts of 120 seconds each.
         */
        public OkHttpStack() {
          okHttpClient=new OkHttpClient();
          okHttpClient.setConnectTimeout(30,TimeUnit.SECONDS);
          okHttpClient.setWriteTimeout(120,TimeUnit.SECONDS);
          okHttpClient.setReadTimeout(120,TimeUnit.SECONDS);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // Each call wraps the same client, so every connection this stack opens shares its
            // timeout settings.
            return new OkUrlFactory(okHttpClient).open(url);
        }
    }
