package cn.jiguang.verifysdk.ct;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkCallback;
import cn.jiguang.verifysdk.util.Logger;

/**
 * Callback for the cellular network requested for the token fetch. Both outcomes unregister the
 * network callback, which is only possible on API 21 and above.
 */
class CtAuthor$1 implements MobileNetworkCallback {
   final CtAuthor author;

   CtAuthor$1(CtAuthor author) {
      this.author = author;
   }

   public void onError(int code, String message, ConnectivityManager.NetworkCallback callback) {
      Logger.error("CtAuthor", message);
      if(this.author.tokenListener != null) {
         // A network failure reaches the token listener as onFail, keeping the original code.
         this.author.tokenListener.onFail(code, "mobile network error:" + message);
      }

      if(callback != null && Build.VERSION.SDK_INT >= 21) {
         ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
         if(manager != null) {
            manager.unregisterNetworkCallback(callback);
         }
      }

   }

   public void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback callback) {
      this.author.requestOverNetwork(network, url);
      if(callback != null && Build.VERSION.SDK_INT >= 21) {
         ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
         if(manager != null) {
            manager.unregisterNetworkCallback(callback);
         }
      }

   }
}
