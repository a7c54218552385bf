/*
 * Static entry points that turn a URL, optional form params or a JSON string body, and a callback
 * into a Volley request and queue it. Methods whose names end in Abs use the URL as given, while
 * the rest first pass it through CommonTools.getSelectNet. Each method picks a request type (raw
 * bytes, a string reply to a JSON body, or a Gson-parsed class) and pairs it with one of the
 * listener adapters at the bottom. Those adapters decode, log and route the reply into
 * ResponseListener or ResponseClassListener callbacks. Every request ends in addRequest, which
 * tags it, sets the retry policy and hands it to the shared RequestQueueManager, so cancelAll can
 * later drop it by the same tag.
 */
package com.ralretia.cc.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.net.http.listener.ResponseListener;
import com.ralretia.cc.net.http.requests.ByteArrayRequest;
import com.ralretia.cc.net.http.requests.GsonClassRequest;
import com.ralretia.cc.net.http.requests.GsonRequest;
import com.ralretia.cc.net.tools.CommonTools;
import com.ralretia.cc.net.tools.ResponseBean;
import com.ralretia.cc.utils.AppLog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * 对外的调用外都。其中包括请求的地址 和 相关参数
 * 
 */
public class RequestManager {

    /** get请求，转交给 getAbs 处理 **/
    public static void getAbs(String url, Object tag, ResponseListener listener) {
        // Delegates with null params, so this overload never supplies form parameters.
        getAbs(url, tag, null, listener);
    }

    /** 不进行地址拼装，直接url进行处理 get请求 **/
    public static void getAbs(String url, Object tag, RequestParams params, ResponseListener listener) {

        // Raw bytes come back, responseBListener decodes them as UTF-8 and hands a String to
        // requestSuccess, while network or HTTP failures reach requestError through responseError.
        ByteArrayRequest request = new ByteArrayRequest(Method.GET, url, null, responseBListener(listener),
                responseError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 **/
    public static void get(String url, Object tag, ResponseListener listener) {
        get(url, tag, null, listener);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 **/
    public static void get(String url, Object tag, RequestParams params, ResponseListener listener) {
        // Same byte pipeline as getAbs, but the URL is first rewritten by
        // CommonTools.getSelectNet.
        ByteArrayRequest request = new ByteArrayRequest(Method.GET, CommonTools.getSelectNet(url), null,
                responseBListener(listener), responseError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 ,将结果解析为 ResponseBean**/
    public static void getParseParamsClass(String url, Object tag, RequestParams params, ResponseClassListener listener) {
        // The reply bytes are parsed by responseBCListener into a ResponseBean, so the server body
        // must have that shape; a code of 0 counts as success.
        ByteArrayRequest request = new ByteArrayRequest(Method.GET, CommonTools.getSelectNet(url), params,
                responseBCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 ,将结果封装到自定义java类**/
    public static void getParseClass(String url, Object tag, Class mClass, ResponseClassListener listener) {
        // GsonClassRequest parses the reply into mClass; responseCListener only unpacks code, data
        // and error when the parsed object is a ResponseBean, otherwise the whole object goes to
        // requestSuccess.
        GsonClassRequest<Object> request = new GsonClassRequest<Object>(Method.GET, CommonTools.getSelectNet(url), mClass,
                responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 ,将结果封装到 ResponseBean**/
    public static void getParseClass(String url, Object tag, ResponseClassListener listener) {
        // The target class is fixed to ResponseBean, so replies always take the code-checking
        // branch: for example code 0 yields onResult(data) then onResult(bean), while code 1
        // yields onError(error).
        GsonClassRequest request = new GsonClassRequest(Method.GET, CommonTools.getSelectNet(url),
                ResponseBean.class, responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Get请求 ,将结果封装到自定义java类**/
    public static void getParseClass(String url, Object tag, String data, Class mClass, ResponseClassListener listener) {
        // The data string is sent as the request body alongside the target class.
        GsonClassRequest<Object> request = new GsonClassRequest<Object>(Method.GET, CommonTools.getSelectNet(url), data, mClass,
                responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /**
     * DELETE with no body; the reply is parsed into ResponseBean and checked by code like the GET
     * variants.
     */
    public static void deleteParseClass(String url, Object tag, ResponseClassListener listener) {
        GsonClassRequest request = new GsonClassRequest(Method.DELETE,
                CommonTools.getSelectNet(url), ResponseBean.class, responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** Post请求 ，转交给 postAbs 处理**/
    public static void postAbs(String url, Object tag, ResponseListener listener) {
        postAbs(url, tag, null, listener);
    }

    /** Post请求 ，不进行任何拼装**/
    public static void postAbs(String url, Object tag, RequestParams params, ResponseListener listener) {

        // Form params go into the ByteArrayRequest and the URL is used exactly as given.
        ByteArrayRequest request = new ByteArrayRequest(Method.POST, url, params, responseBListener(listener),
                responseError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Post请求 ,结果以字符串返回**/
    public static void post(String url, Object tag, ResponseListener listener) {
        post(url, tag, null, listener);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Post请求 ,结果以字符串返回**/
    public static void post(String url, Object tag, RequestParams params, ResponseListener listener) {
        // Reply handling matches get: UTF-8 text to requestSuccess, VolleyError to requestError.
        ByteArrayRequest request = new ByteArrayRequest(Method.POST, CommonTools.getSelectNet(url), params,
                responseBListener(listener), responseError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,Post请求 ,将结果解析为 ResponseBean**/
    public static void postParseClass(String url, Object tag, RequestParams params, ResponseClassListener listener) {
        // Same parsing as getParseParamsClass: a body that does not decode to a ResponseBean ends
        // in onError through the catch in responseBCListener.
        ByteArrayRequest request = new ByteArrayRequest(Method.POST, CommonTools.getSelectNet(url), params,
                responseBCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** 地址经 CommonTools.getSelectNet 处理 ,put请求更新信息 ,将结果解析为 ResponseBean**/
    public static void putParseClass(String url, Object tag, RequestParams params, ResponseClassListener listener) {
        // PUT reuses the POST byte pipeline; only the HTTP method differs.
        ByteArrayRequest request = new ByteArrayRequest(Method.PUT, CommonTools.getSelectNet(url), params,
                responseBCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** Post请求 直接url地址，不做任何拼装，请求参数为json格式 **/
    public static void postJsonAbs(String url, Object tag, String data, ResponseListener listener) {
        // GsonRequest sends data as the JSON body and delivers the reply as a String via
        // responseSListener, with no ResponseBean unwrapping.
        GsonRequest request = new GsonRequest(Method.POST, url, data, responseSListener(listener), responseError(listener));
        addRequest(request, tag);
    }

    /** Post请求 地址经 CommonTools.getSelectNet 处理   请求参数为json格式 **/
    public static void postJson(String url, Object tag, String data, ResponseListener listener) {
        GsonRequest request = new GsonRequest(Method.POST, CommonTools.getSelectNet(url), data,
                responseSListener(listener), responseError(listener));
        addRequest(request, tag);
    }

    /** Post请求 地址经 CommonTools.getSelectNet 处理 ,网络请求结果直接封装对象**/
    public static void postJsonParseClass(String url, Object tag, String data, Class clazz, ResponseClassListener listener) {
        // The reply is parsed into clazz; passing ResponseBean.class, or using the overload below,
        // gives code-based onResult or onError routing.
        GsonClassRequest<Object> request = new GsonClassRequest<Object>(Method.POST, CommonTools.getSelectNet(url), data, clazz,
                responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /** Post请求 地址经 CommonTools.getSelectNet 处理 ,网络请求结果直接封装对象**/
    public static void postJsonParseClass(String url, Object tag, String data, ResponseClassListener listener) {
        GsonClassRequest request = new GsonClassRequest(Method.POST, CommonTools.getSelectNet(url),
                data, ResponseBean.class, responseCListener(listener), responseCError(listener));
        addRequest(request, tag);
    }

    /**
     * Every public request method funnels here, so tag and retry policy apply uniformly; with a
     * null tag the request stays untagged and cancelAll cannot target it.
     */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        // Timeout 20000 ms, one retry, backoff multiplier 1.0: Volley adds timeout times
        // multiplier on each retry, so the second attempt waits 40000 ms, two attempts in total.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        // 加入请求队列
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * Cancels matching requests on the ordinary queue only; image requests live on a separate
     * queue and are not touched.
     */
    public static void cancelAll(Object tag) {
        RequestQueueManager.getInstance().cancelAllRequests(tag);
    }

    /**
     * byte流回调 listener
     * 
     * @param listener
     * @return
     */
    protected static Listener<byte[]> responseBListener(final ResponseListener listener) {
        return new Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                // Stays null if decoding fails, and the listener then receives null.
                String str = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    str = new String(bytes, "UTF-8");
                    AppLog.e(str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the listener is notified even when decoding threw.
                listener.requestSuccess(str);
            }
        };
    }

    /**
     * 数据数据的回调
     * 
     * @param listener
     * @return
     */
    protected static Listener<String> responseSListener(final ResponseListener listener) {
        return new Listener<String>() {
            @Override
            public void onResponse(String result) {
                // GsonRequest already yields a String, so no decoding happens here.
                AppLog.e(result);
                listener.requestSuccess(result);
            }
        };
    }

    /**
     * 自定义对象 回调监听
     * 
     * @param listener
     * @return
     */
    protected static Listener<Object> responseCListener(final ResponseClassListener listener) {
        return new Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                AppLog.e(result.toString());
                // Only ResponseBean results are unpacked; any other class parsed by
                // GsonClassRequest is passed whole to requestSuccess.
                if (result instanceof ResponseBean) {
                    ResponseBean bean = (ResponseBean) result;
                    if (bean.getCode() == 0) {
                        // Success delivers twice in this order, first the data payload and then
                        // the full bean, so a listener implementing both overloads sees both.
                        listener.onResult(bean.getData());
                        listener.onResult(bean);
                    } else {
                        // A non-zero code is a server-reported error and goes to onError, kept
                        // apart from onFailure, which carries transport errors.
                        listener.onError(bean.getError());
                    }

                } else {
                    listener.requestSuccess(result);
                }

            }
        };
    }

    /**
     * byte流回调自定义对象 listener
     * 
     * @param listener
     * @return
     */
    protected static Listener<byte[]> responseBCListener(final ResponseClassListener listener) {
        return new Listener<byte[]>() {
            @Override
            public void onResponse(byte[] result) {
                // The try covers decoding, parsing and the listener calls, so a malformed body, a
                // null bean (bean.getCode() then throws) or an exception thrown inside onResult
                // all end in the onError below.
                try {
                    String str = new String(result, "UTF-8");
                    AppLog.e(str);
                    Gson gson = new Gson();
                    ResponseBean bean = gson.fromJson(str, ResponseBean.class);
                    if (bean.getCode() == 0) {
                        listener.onResult(bean.getData());
                        listener.onResult(bean);
                    } else {
                        listener.onError(bean.getError());
                    }

                } catch (Exception e) {
                    // A fixed message is reported instead of the exception text; the stack trace
                    // is only printed.
                    listener.onError("\u89e3\u6790\u8fd4\u56de\u6570\u636e\u5f02\u5e38");
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 错误监听
     * 
     * @param listener
     * @return
     */
    protected static Response.ErrorListener responseError(final ResponseListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError e) {
                // Transport and HTTP errors are passed on as the raw VolleyError.
                listener.requestError(e);
                e.printStackTrace();
            }
        };
    }

    /**
     * 自定义对象错误监听
     * 
     * @param listener
     * @return
     */
    protected static Response.ErrorListener responseCError(final ResponseClassListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError e) {
                // Class-based callers get onFailure for transport errors, separate from onError,
                // which carries ResponseBean error codes and parse failures.
                listener.onFailure(e);
                e.printStackTrace();
            }
        };
    }
}
