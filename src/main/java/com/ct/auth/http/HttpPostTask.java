/*
 * Sends one JSON request body over HTTPS as a POST and hands the outcome to a ResponseCallback,
 * and is meant to run on an executor thread. run opens the connection with a socket factory built
 * from SslConfig and writes request.toJson() as UTF-8. On HTTP 200 it reads the whole body and
 * passes it to onSuccess as a string. Any other status, or an Exception in these steps, goes to
 * onFailure instead. An Exception thrown by onSuccess itself is caught the same way and also
 * reaches onFailure.
 */
package com.ct.auth.http;

import com.ct.auth.communication.request.Request;
import com.ct.auth.login.ThrowableUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/*
 * 发送POST任务
 */
public final class HttpPostTask implements Runnable {
    public final Request request;
    public final String url;
    public final ResponseCallback callback;

    public HttpPostTask(Request request, String url, ResponseCallback responseCallback) {
        this.request = request;
        this.url = url;
        this.callback = responseCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.request.getCode();
            HttpsURLConnection httpsURLConnection = null;
            try {
                try {
                    httpsURLConnection = (HttpsURLConnection) new URL(this.url).openConnection();
                    // The socket factory comes from SslConfig's context rather than the default,
                    // so certificate handling follows that context. The limits are 10 s to connect
                    // and 30 s per read.
                    httpsURLConnection.setSSLSocketFactory(SslUtil.createSocketFactory(SslConfig.getContext()));
                    httpsURLConnection.setConnectTimeout(10000);
                    httpsURLConnection.setReadTimeout(30000);
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setRequestProperty("Accept", "application/json");
                    httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpsURLConnection.setRequestProperty("User-Agent", "");
                    // The body must be fully written and the writer closed before getResponseCode,
                    // which sends the request and waits for the status line.
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8"));
                    bufferedWriter.write(this.request.toJson());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        InputStream inputStream = httpsURLConnection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Copies the body in 1024-byte chunks until read returns -1. toString then
                        // decodes it with the platform default charset.
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        inputStream.close();
                        this.callback.onSuccess(byteArrayOutputStream.toString());
                        byteArrayOutputStream.close();
                    } else {
                        this.callback.onFailure("获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.callback.onFailure("获取失败异常Exception:" + ThrowableUtil.stackTraceOf(e));
                }
            } finally {
                // disconnect runs on every path, including after a callback throws.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        } catch (Throwable ex) {
            // Anything escaping the inner handling, such as an Error or an exception from
            // onFailure, is rethrown unchanged. When the task is run through
            // ExecutorService.submit, it is captured by the Future that submit returns.
            throw rethrow(ex);
        }
    }

    // 不经声明地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so this unchecked cast lets a
        // checked Throwable leave run without a throws clause. The method never returns normally.
        throw (T) thrown;
    }
}
