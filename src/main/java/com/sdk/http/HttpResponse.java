/*
 * The reply to one request: its status code, its text, and whether it came from a cache;
 * readResponse always sets fromCache to false.
 */
package com.sdk.http;

/**
 * code is 0 for HTTP 200, otherwise the HTTP status.
 */
public class HttpResponse {
  public final int code;
  public final String body;
  public final boolean fromCache;

  public HttpResponse(final int code, final String body, final boolean fromCache){
    super();
    this.code = code;
    this.body = body;
    this.fromCache = fromCache;
  }
}
