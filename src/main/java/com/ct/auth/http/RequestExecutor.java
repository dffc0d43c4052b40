/*
 * Each send submits one HttpPostTask to a fresh cached thread pool and returns at once. The
 * callback later runs on that pool's thread.
 */
package com.ct.auth.http;

import com.ct.auth.communication.request.Request;

import java.util.concurrent.Executors;

/**
 * 线程池 通过POST请求API
 */
public class RequestExecutor {
    public static void send(String url, Request request, ResponseCallback responseCallback) {
        Executors.newCachedThreadPool().submit(new HttpPostTask(request, url, responseCallback));
    }
}
