/*
 * Volley request that sends an optional JSON string body and parses the response body into an
 * instance of the given class with Gson. The constructors differ only in how the body and HTTP
 * method are supplied. Headers gain a bearer token when the login flag is set, and the token is
 * read from the app object each time headers are built.
 */
package com.ralretia.cc.net.http.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.utils.CEConstant;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @param <T>
 */
public class GsonClassRequest<T> extends JsonRequest<T> {
	private final Class<T> mClazz;
	private final Gson mGson = new Gson();

	public GsonClassRequest(int method, String url, Class<T> clazz,
							Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
		mClazz = clazz;
	}
	public GsonClassRequest(int method, String url, String requestBody, Class<T> clazz,
							Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		mClazz = clazz;
	}

	public GsonClassRequest(int method, String url, JSONObject jsonRequest, Class<T> clazz,
							Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// A null JSON object becomes a null body rather than the text "null".
		super(method, url, jsonRequest==null? null : jsonRequest.toString(), listener, errorListener);
		mClazz = clazz;
	}

	public GsonClassRequest(String url, Class<T> clazz, Response.Listener<T> listener,
							Response.ErrorListener errorListener) {
        // Always GET with no body.
        super(Method.GET, url, null, listener, errorListener);
        mClazz = clazz;
    }

	public GsonClassRequest(String url, JSONObject jsonRequest, Class<T> clazz,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The method follows the body: null gives GET, and anything else gives POST with the
        // object's string form.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                clazz, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers=super.getHeaders();
        // Volley's default is an immutable empty map, so it is swapped for a mutable HashMap
        // before put; a non-empty map from a superclass is modified in place.
        if(headers == null

                || headers.equals(Collections.emptyMap())){

            headers = new HashMap<>();

        }
        if(CEConstant.isLogin){
            // The token is read when headers are built, so a changed token applies to later
            // requests.
            headers.put("Authorization", "Bearer "+ CEApp.token);
        }

        return headers;


    }
    @Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the response headers, falling back to
			// Volley's default when none is given.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));


			return Response.success(
					mGson.fromJson(json, mClazz),
					HttpHeaderParser.parseCacheHeaders(response)
			);
		} catch (UnsupportedEncodingException e) {
			// Both decoding and JSON syntax failures reach the error listener as a ParseError
			// instead of propagating.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
