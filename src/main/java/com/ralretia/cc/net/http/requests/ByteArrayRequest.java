package com.ralretia.cc.net.http.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.utils.CEConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 以表单提交 RequestParams，返回原始字节
 */
public class ByteArrayRequest extends Request<byte[]> {
    private final RequestParams params;
    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, RequestParams params, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params == null ? null : params.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return authHeaders();
    }

    /** 登录后带上 token，与 GsonClassRequest 相同 */
    static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (CEConstant.isLogin) {
            headers.put("Authorization", "Bearer " + CEApp.token);
        }
        return headers;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
