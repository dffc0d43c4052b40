package cn.jiguang.verifysdk.ct;

import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkHelper;
import cn.jiguang.verifysdk.util.AppSignature;

/**
 * Token recheck task. If mobile data is active, it requests over the default route (null network).
 * Otherwise it asks for a cellular network, and recheckCallback continues the fetch.
 */
class CtAuthor$2 implements Runnable {
   final CtAuthor author;
   final String url;

   CtAuthor$2(CtAuthor author, String url) {
      this.author = author;
      this.url = url;
   }

   public void run() {
      try {
         if(AppSignature.isMobileNetworkActive(this.author.context)) {
            this.author.requestOverNetwork(null, this.url);
         } else {
            MobileNetworkHelper.requestNetwork(this.author.context, this.url, this.author.recheckCallback);
         }
      } catch (Throwable e) {
         if(this.author.tokenListener != null) {
            this.author.tokenListener.onFail(30002, "recheck token error:" + e.getMessage());
         }
      }

   }
}
