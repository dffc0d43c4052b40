/*
 * A mutable record of one carrier answer, stamped with its creation time. All init and setResult
 * overloads fill operator, code, detail and accessCode through the four-argument init, and each
 * adds token or mobile in its own way. toJson and getText produce the logged forms.
 */
package cn.jiguang.verifysdk.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One carrier response: the channel that answered, its code and message, and the access code or
 * token it handed out. The records keep them in order as token_response.
 */
public class AuthError {
    private final String carrier;
    /**
     * Set once in the constructor, in milliseconds.
     */
    private final long time;

    public String channel;
    public int code;
    public String detail;
    public String accessCode;
    public String mobile;
    public String operator;
    public String token;

    public AuthError(String carrier) {
        this.carrier = carrier;
        this.time = System.currentTimeMillis();
    }

    public String getCarrier() {
        return carrier;
    }

    public long getTime() {
        return time;
    }

    public void init(String operator, int code, String detail, String accessCode) {
        this.operator = operator;
        this.code = code;
        this.detail = detail;
        this.accessCode = accessCode;
    }

    /**
     * authType is stored in the token field.
     */
    public void init(int code, String accessCode, String operator, String detail, String authType) {
        init(operator, code, detail, accessCode);
        this.token = authType;
    }

    /**
     * token takes traceId when it is non-empty, otherwise authType. For example, traceId "" with
     * authType "x" gives token "x".
     */
    public void init(int code, String accessCode, String operator, String detail, String traceId, String authType) {
        init(operator, code, detail, accessCode);
        this.token = TextUtils.isEmpty(traceId) ? authType : traceId;
    }

    /**
     * Fills the same fields as the four-argument init, with a different argument order.
     */
    public void init(int code, String accessCode, String detail, String operator) {
        init(operator, code, detail, accessCode);
    }

    /**
     * op overrides operator when it is non-empty.
     */
    public void init(String operator, int code, String detail, String accessCode, String mobile, String op, String token) {
        init(TextUtils.isEmpty(op) ? operator : op, code, detail, accessCode);
        this.mobile = mobile;
        this.token = token;
    }

    public void setResult(String operator, int code, String detail, String accessCode) {
        init(operator, code, detail, accessCode);
    }

    public void setError(String operator, int code, String detail, String accessCode) {
        init(operator, code, detail, accessCode);
    }

    public void setResult(String operator, int code, String detail, String accessCode, String token) {
        init(operator, code, detail, accessCode);
        this.token = token;
    }

    public void setLoginResult(String operator, int code, String detail, String accessCode, String token) {
        setResult(operator, code, detail, accessCode, token);
    }

    /**
     * CuPreLoginListener calls this with the phone number as mobile and the traceId as token.
     */
    public void setResult(String operator, int code, String detail, String accessCode, String mobile, String token) {
        setResult(operator, code, detail, accessCode, token);
        this.mobile = mobile;
    }

    /**
     * A usable result carries an access code or token.
     */
    public boolean isValid() {
        // Checks accessCode alone; token is not consulted.
        return !TextUtils.isEmpty(accessCode);
    }

    /**
     * One token_response entry; the token itself is left out.
     */
    public JSONObject toJson(int index) {
        JSONObject json = new JSONObject();
        try {
            json.put("index", index);
            json.put("channel", channel);
            json.put("code", code);
            json.put("msg", detail);
            json.put("operator", operator);
        } catch (JSONException e) {
        }
        return json;
    }

    public String getText() {
        // For example, channel "a", code 1 and detail "x" give "a:1:x;", so entries can be
        // concatenated one after another.
        return channel + ":" + code + ":" + detail + ";";
    }

    @Override
    public String toString() {
        return "AuthError{carrier=" + carrier + ", channel=" + channel + ", code=" + code + ", detail=" + detail + ", operator=" + operator + '}';
    }
}
