package com.ralretia.cc.net.tools;

import com.google.gson.JsonElement;

/**
 * 服务器返回的统一格式 {code, data, error}，code 为 0 表示成功
 */
public class ResponseBean {
    private int code;
    private JsonElement data;
    private String error;

    public int getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", data=" + data + ", error=" + error + "}";
    }
}
