/*
 * The immutable result of HttpClient.execute: a status code and the body text, constructible only
 * inside this package.
 */
package cn.jiguang.verifysdk.util;

public class HttpResponse {
    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * The HTTP status, or -1 when the request failed.
     */
    public int getCode() {
        return code;
    }

    public String getBody() {
        // After a failure this holds the exception's text, not a server body.
        return body;
    }
}
