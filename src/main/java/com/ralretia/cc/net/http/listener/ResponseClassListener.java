/*
 * Base callback with empty or logging defaults; subclasses override only the outcomes they handle.
 */
package com.ralretia.cc.net.http.listener;

import com.android.volley.VolleyError;
import com.ralretia.cc.net.tools.ResponseBean;
import com.google.gson.JsonElement;

import mivanex.com.phonephotos.utils.AppLog;

public class ResponseClassListener {

    /**
     * result must be non-null.
     */
    public void requestSuccess(Object result){
            AppLog.e(result.toString());
    }

    public void onResult(JsonElement dataBean){

    }

    /**
     * Which onResult overload runs depends on the static type of the caller's argument.
     */
    public void onResult(ResponseBean data) {

    }

    public void onError(String error) {

        AppLog.e(error);
    }

    public void onFailure(VolleyError e) {
        // Logs only the error's message text, not its cause or stack trace.
        AppLog.e(e.getMessage());
    }
}
