/*
 * Base of the JSON requests. A subclass passes its interface name to the constructor and adds
 * fields through put, and toJson serialises whatever has been put so far.
 */
package com.ct.auth.communication.request;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSON请求体
 */
public abstract class Request {
    private final String code;
    private final JSONObject body = new JSONObject();

    protected Request(String code) {
        this.code = code;
    }

    // 接口名
    public String getCode() {
        return code;
    }

    public String toJson() {
        return body.toString();
    }

    /**
     * Putting a null value removes the key, so toJson omits it. A failed put is printed and
     * dropped instead of making the setter throw.
     */
    protected void put(String key, String value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
