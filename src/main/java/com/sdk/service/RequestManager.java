/*
 * Wraps an AuthListener for one request. request runs an HttpTask with a ResponseCallback that
 * points back here, handleResult logs a reply and passes it to onSuccess, and failures go through
 * listener to onFailed.
 */
package com.sdk.service;

import com.sdk.callback.ResultListener;
import com.sdk.http.HttpRequest;
import com.sdk.http.HttpTask;
import com.sdk.listener.AuthListener;
import com.sdk.util.LogUtils;
import com.sdk.util.Tracker;

/**
 * Sends one request and hands its result to the AuthListener: every parsed reply to onSuccess,
 * a failed request to onFailed through listener.
 */
public class RequestManager {
  public static String logTag = "RequestManager";
  public static boolean debug;
  public final AuthListener authListener;
  public ResultListener listener;

  public RequestManager(final AuthListener authListener){
    super();
    this.authListener = authListener;
    // The lambda reads Tracker's seq at the moment a failure is reported, which is the seq of the
    // request started last.
    this.listener = (code, status, msg) -> authListener.onFailed(code, status, msg, Tracker.getInstance().seq);
  }

  public void request(final HttpRequest request){
    // The arguments follow HttpTask.execute's single-flag form: the request, then FALSE.
    new HttpTask(request, new ResponseCallback(this)).execute(request, Boolean.FALSE);
  }

  public void handleResult(final int code, final String msg, final int status, final String obj, final String seq){
    LogUtils.log(logTag, "code:" + code + " status:" + status + " msg:" + msg + " seq:" + seq, Boolean.valueOf(debug));
    this.authListener.onSuccess(code, msg, status, obj, seq);
  }
}
