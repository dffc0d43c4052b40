/*
 * Reports a request that got no usable reply, with its code, status and message.
 */
package com.sdk.callback;

public interface ResultListener {
  // code is the HTTP status or 302002; status is 302002.
  void onResult(int code, int status, String msg);
}
