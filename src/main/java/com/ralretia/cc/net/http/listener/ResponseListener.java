/*
 * Callback base with no-op success and error handlers; subclasses override the ones they need.
 */
package com.ralretia.cc.net.http.listener;

import com.android.volley.VolleyError;

public class ResponseListener {
    public void requestSuccess(Object result){
    }


    public void requestError(VolleyError e) {

    }
}
