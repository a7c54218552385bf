package com.ralretia.cc.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单请求参数，按加入顺序发送；值为 null 的参数不发送
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
