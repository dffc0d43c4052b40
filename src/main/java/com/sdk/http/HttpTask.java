/*
 * A pool task for one HttpRequest. execute queues its future on the shared executor, the worker
 * runs the request, and readResponse turns the open connection into an HttpResponse. state is
 * volatile, so a change made by the pool thread is seen by other threads.
 */
package com.sdk.http;

import com.sdk.async.AsyncTask;
import com.sdk.callback.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One request run by AsyncWorker on the pool; its stages reach callback through ResultHandler.
 */
public class HttpTask extends AsyncTask {
  public volatile TaskState state = TaskState.PENDING;
  public String requestKey;
  public boolean keyed;
  public boolean readFlag;
  public boolean writeFlag;
  public boolean syncFlag;
  public long startTime;
  public String url;
  public final TaskCallback callback;
  public final HttpRequest request;

  public HttpTask(final HttpRequest request, final TaskCallback callback){
    super();
    this.request = request;
    this.callback = callback;
  }

  // args as AsyncWorker reads them: the HttpRequest, then a key and two flags or a single flag.
  public final HttpTask execute(final Object ... args){
    // Set before the future is queued, because a pool thread may start the worker at once.
    this.worker.args = args;
    AsyncTask.executor.execute(this.future);
    return this;
  }

  public String emptyBody(){
    return "";
  }

  public HttpResponse readResponse(final HttpRequest request, final HttpURLConnection connection) throws IOException{
    try{
      int status = connection.getResponseCode();
      // The error stream may be null, for example when the server sends no body, and the body then
      // stays empty.
      InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
      String body = this.emptyBody();
      if(in != null){
        try(InputStream stream = in){
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          for(int n; (n = stream.read(buffer)) != -1; ){
            out.write(buffer, 0, n);
          }
          // Decoding once, after all bytes have arrived, keeps a UTF-8 character that is split
          // across two reads intact.
          body = out.toString("UTF-8");
        }
      }
      // Status 200 becomes 0 and other statuses pass through; for example, a 404 gives code 404
      // with the error text as the body.
      return new HttpResponse(status == HttpURLConnection.HTTP_OK ? 0 : status, body, false);
    }finally{
      connection.disconnect();
    }
  }
}
