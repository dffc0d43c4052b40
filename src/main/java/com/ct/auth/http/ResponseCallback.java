/*
 * The outcome of an HTTP call: a response object of a type agreed with the caller, or a failure
 * message.
 */
package com.ct.auth.http;

public interface ResponseCallback {
    void onSuccess(Object response);

    void onFailure(String message);
}
