/*
 * Receives TaskMessages on the main thread and turns an HttpTask's progress updates into state
 * changes and calls on its RequestManager. Types 1 and 2 only set the task state. Type 3 passes
 * the code, status 302002 and message to the manager's listener. Type 4 parses the JSON body and
 * hands code, msg, status, obj and seq to handleResult.
 */
package com.sdk.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sdk.callback.ResultListener;
import com.sdk.http.HttpResponse;
import com.sdk.http.HttpTask;
import com.sdk.http.TaskState;
import com.sdk.service.RequestManager;
import com.sdk.service.ResponseCallback;
import com.sdk.util.LogUtils;
import com.sdk.util.Tracker;

import org.json.JSONObject;

public class ResultHandler extends Handler {
  public ResultHandler(){
    super(Looper.getMainLooper());
  }

  // what 1 carries the task result, what 2 a progress update (1 started, 2 loading, 3 failure, 4 success)
  @Override
  public void handleMessage(final Message msg){
    TaskMessage task;
    int action;
    task = (TaskMessage)msg.obj;
    action = msg.what;
    if(action != 1){
      if(action == 2) {
        Object[] args = task.args;
        HttpTask httpTask = (HttpTask) task.task;
        // Cancelled tasks, empty argument arrays and tasks without a callback are ignored, so a
        // message that arrives after cancellation changes nothing.
        if (httpTask.state != TaskState.CANCELLED && args != null && args.length != 0 && httpTask.callback != null) {
          int type = ((Integer) args[0]).intValue();
          if (type != 1) {
            if (type != 2) {
              if (type != 3) {
                // Success must carry exactly the response; type 4 with another length, or an
                // unknown type, is dropped with no state change.
                if (type != 4 || args.length != 2) {
                  return;
                }

                httpTask.state = TaskState.SUCCESS;
                HttpResponse response = (HttpResponse) args[1];
                ResponseCallback callback = (ResponseCallback) httpTask.callback;
                // A null response is parsed as an empty string, which fails JSON parsing and is
                // handled by the catch below.
                String body = response != null ? response.body : "";
                // code stays 1 when the body cannot be parsed, and that is what the catch passes
                // on; once parsing succeeds, optInt gives 0 and optString gives an empty string
                // for missing keys.
                int code = 1;
                String message;
                int status;
                String obj;
                String seq;
                try {
                  JSONObject object = new JSONObject(body);
                  code = object.optInt("code");
                  message = object.optString("msg");
                  status = object.optInt("status");
                  obj = object.optString("obj");
                  seq = object.optString("seq");
                } catch (Throwable e) {
                  String error = e.toString();
                  try {
                    // Storing the error in the tracker is best effort; any failure there is
                    // swallowed so handleResult still runs.
                    Tracker.instance.info.error = error;
                  } catch (Throwable ignored) {
                  }
                  callback.manager.handleResult(code, "服务端数据格式出错", 302003, null, Tracker.getInstance().seq);
                  LogUtils.log(RequestManager.logTag, "返回数据解析异常：" + e.toString(),
                      Boolean.valueOf(RequestManager.debug));
                  return;
                }

                // For example, a body of {} parses but leaves msg, seq and obj empty, so it is
                // reported as code 1 with status 302003 and the tracker's seq.
                if (LogUtils.isEmpty(message) && LogUtils.isEmpty(seq) && LogUtils.isEmpty(obj)) {
                  callback.manager.handleResult(1, "服务端数据格式出错", 302003, null, Tracker.getInstance().seq);
                  LogUtils.log(RequestManager.logTag, "返回数据为空", Boolean.valueOf(RequestManager.debug));
                  return;
                }

                callback.manager.handleResult(code, message, status, obj, seq);
              } else {
                if (args.length != 3) {
                  return;
                }

                httpTask.state = TaskState.FAILURE;
                int code = ((Integer) args[1]).intValue();
                String message = (String) args[2];
                RequestManager manager = ((ResponseCallback) httpTask.callback).manager;
                // Concatenating with an empty string turns a null message into the text null.
                String text = "" + message;
                ResultListener listener = manager.listener;
                // The listener is cleared after its call, so only the first failure after a
                // listener was set reaches it.
                if (listener != null) {
                  listener.onResult(code, 302002, text);
                  manager.listener = null;
                }
              }
            } else {
              if (args.length != 3) {
                return;
              }

              httpTask.state = TaskState.LOADING;
              // Both loading values must be numeric text, or Long.parseLong throws
              // NumberFormatException on the main thread.
              Long.parseLong(String.valueOf(args[1]));
              Long.parseLong(String.valueOf(args[2]));
            }
          } else {
            httpTask.state = TaskState.STARTED;
          }
        }
      }
    }else{
      AsyncTask asyncTask = task.task;
      Object result = task.args[0];
      asyncTask.cancelled.get();
    }
  }
}
