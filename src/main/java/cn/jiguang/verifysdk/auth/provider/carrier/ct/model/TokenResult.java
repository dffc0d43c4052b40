/*
 * Parses a CT2 token response into a code, a token, a message and an operator. The outer JSON
 * gives the result code and message. Only a code of 0 leads to decrypting the Base64 data field
 * and reading the token, operator and message from it. Any exception while parsing or decrypting
 * sets the code to -1 and puts the exception text in message, so the getters are meaningful only
 * after parse.
 */
package cn.jiguang.verifysdk.auth.provider.carrier.ct.model;

import android.util.Base64;

import cn.jiguang.verifysdk.util.HashUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The CT2 gateway's token answer. Its data is sealed with the app secret: AES/ECB with the first
 * 16 hex characters of the secret's MD5.
 */
public class TokenResult {
    private int code = -1;
    private String token;
    private String message;
    private String operator;

    public void parse(String body, String appSecret) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing result field counts as -1, the same as a failure.
            code = json.optInt("result", -1);
            message = json.optString("msg");
            // A non-zero code keeps the outer message and leaves the token and operator null.
            if (code != 0) {
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Sixteen hex characters become sixteen UTF-8 bytes, which makes a 128-bit AES key.
            byte[] key = HashUtil.md5(appSecret).substring(0, 16).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(json.optString("data"), Base64.NO_WRAP));
            JSONObject data = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            token = data.optString("token");
            operator = data.optString("operator");
            // The inner msg is used when present; otherwise the outer message stays.
            message = data.optString("msg", message);
        } catch (Exception e) {
            // Any failure, such as wrong key material or malformed data, reports -1 even when the
            // outer code was 0.
            code = -1;
            message = "token result unreadable:" + e;
        }
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    public String getOperator() {
        return operator;
    }
}
