package cn.jiguang.verifysdk.ct;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.jiguang.verifysdk.auth.provider.carrier.ct.model.TokenResult;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkCallback;
import cn.jiguang.verifysdk.util.HttpClient;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.Logger;

/**
 * Callback that fetches the redirect URL over the network that was granted.
 */
class CtAuthor$3 implements MobileNetworkCallback {
   final CtAuthor author;

   CtAuthor$3(CtAuthor author) {
      this.author = author;
   }

   public void onError(int code, String message, ConnectivityManager.NetworkCallback callback) {
      Logger.error("CtAuthor", "redirectCallback error:" + message);
      if(callback != null && Build.VERSION.SDK_INT >= 21) {
         ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
         if(manager != null) {
            manager.unregisterNetworkCallback(callback);
         }
      }

   }

   public void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback callback) {
      HttpRequest request = new HttpRequest(url);
      request.setNetwork(network);
      HttpResponse response = HttpClient.execute(request);
      int code = response.getCode();
      String body = response.getBody();
      // The listener is only called for HTTP 200 with a parsed code of 0. Any other response
      // produces no listener call from here.
      if(code == 200) {
         Logger.verbose("CtAuthor", "content:" + body);
         TokenResult result = new TokenResult();
         // The body is parsed with the app secret, so a wrong secret shows up as a non-zero result
         // code.
         result.parse(body, this.author.appSecret);
         if(result.getCode() == 0) {
            if(this.author.tokenListener != null) {
               this.author.tokenListener.onResult(result.getCode(), result.getToken(), result.getMessage(), result.getOperator());
            }

            // After a successful token, the executor is shut down so it accepts no further tasks.
            if(!this.author.executor.isShutdown()) {
               this.author.executor.shutdown();
            }
         }
      }

      // The network callback is unregistered whether or not the fetch succeeded.
      if(callback != null && Build.VERSION.SDK_INT >= 21) {
         ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
         if(manager != null) {
            manager.unregisterNetworkCallback(callback);
         }
      }

   }
}
