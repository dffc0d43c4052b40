/*
 * Points an HttpTask's callbacks back at the RequestManager that started the request.
 */
package com.sdk.service;

import com.sdk.callback.TaskCallback;

public class ResponseCallback implements TaskCallback {
  public final RequestManager manager;

  public ResponseCallback(final RequestManager manager){
    super();
    this.manager = manager;
  }
}
