/*
 * Turns a JSON object string into a single string of key=value pairs, joined by a separator the
 * caller chooses.
 */
package com.unicom.xiaowo.account.shield.util;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class UrlUtil {

    /**
     * Joins the fields of a JSON object as key=value pairs with URL-encoded values, for example
     * {"a":"1","b":"x y"} and "&" give "a=1&b=x+y".
     */
    public static String buildQuery(String json, String separator) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The separator goes only between pairs, so an empty object gives an empty string.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            // Only values are URL-encoded and keys are appended as they are; pair order follows
            // the JSON object's key iteration.
            sb.append(key).append('=').append(URLEncoder.encode(jsonObject.optString(key), "utf-8"));
        }
        return sb.toString();
    }
}
