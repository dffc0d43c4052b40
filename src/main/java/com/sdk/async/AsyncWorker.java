/*
 * Runs the HTTP request of its HttpTask on a pool thread and reports each stage as a progress
 * message. It sends 1 when it starts. It then sends 4 with an HttpResponse when the connection
 * could not open or the response code is 0, and sends 3 with a code and message otherwise. Every
 * call ends with postResult(null), even when the task was cancelled or had no arguments.
 */
package com.sdk.async;

import android.os.Process;
import android.os.SystemClock;

import com.sdk.http.HttpRequest;
import com.sdk.http.HttpResponse;
import com.sdk.http.HttpTask;
import com.sdk.http.TaskState;
import com.sdk.util.LogUtils;
import com.sdk.util.Tracker;

import java.net.HttpURLConnection;

public class AsyncWorker extends WorkerTask {
  public final AsyncTask task;
  
  public AsyncWorker(final AsyncTask task){
    super(null);
    this.task = task;
  }
  
  @Override
  public Object call(){
    this.task.running.set(true);
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    Object[] args = this.args;
    // The cast requires the owning task to be an HttpTask; any other AsyncTask subclass throws
    // ClassCastException here.
    HttpTask httpTask = (HttpTask) this.task;
    // args[0] is the request; it is followed either by a key and two flags or by a single flag
    if(httpTask.state != TaskState.CANCELLED && args != null && args.length != 0) {
      // Other argument counts, such as a lone request, run with no key or flags set.
      if (args.length == 4) {
        httpTask.requestKey = String.valueOf(args[1]);
        httpTask.keyed = true;
        httpTask.readFlag = (Boolean) args[2];
        httpTask.writeFlag = (Boolean) args[3];
      }

      if (args.length == 2) {
        httpTask.syncFlag = (Boolean) args[1];
      }

      try {
        httpTask.startTime = SystemClock.uptimeMillis();
        httpTask.postProgress(new Object[]{Integer.valueOf(1)});
        HttpRequest request = (HttpRequest) args[0];
        httpTask.url = request.getUrl();
        HttpURLConnection connection = request.openConnection(httpTask.url, false);
        if (connection == null) {
          httpTask.postProgress(Integer.valueOf(4), new HttpResponse(0, httpTask.emptyBody(), false));
        } else {
          HttpResponse response = httpTask.readResponse(request, connection);
          // Code 0 goes out as the success type 4; any other code is sent as failure type 3 with
          // the body as message.
          if (response.code == 0) {
            httpTask.postProgress(Integer.valueOf(4), response);
          } else {
            httpTask.postProgress(new Object[]{Integer.valueOf(3), Integer.valueOf(response.code), response.body});
          }
        }
      } catch (Exception e) {
        Tracker.logError(e.toString());
        LogUtils.log("PriorityAsyncTask", "网络访问异常：\n" + e.toString(), httpTask.debug);
        httpTask.postProgress(new Object[]{Integer.valueOf(3), Integer.valueOf(302002), "网络访问异常"});
      }
    }

    return this.task.postResult(null);
  }
}
