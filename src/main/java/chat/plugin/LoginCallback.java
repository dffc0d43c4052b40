/*
 * Relays the outcome of an SDK login attempt to a waiting Flutter method call as a boolean,
 * through ChatPlugin.sendResult.
 */
package chat.plugin;

import com.hyphenate.helpdesk.callback.Callback;

import io.flutter.plugin.common.MethodChannel;

public final class LoginCallback implements Callback {
   final ChatPlugin plugin;
   final MethodChannel.Result result;
   final String username;

   LoginCallback(ChatPlugin plugin, MethodChannel.Result result, String username) {
      this.plugin = plugin;
      this.result = result;
      this.username = username;
   }

   public void onError(int code, String error) {
      String message = this.plugin.getLogTag() + " login username:" + this.username + " code:" + code + ", error: " + error;
      System.out.println(message);
      // The error is printed to stdout, yet the caller still receives true when the code is 200;
      // any other code yields false.
      ChatPlugin.sendResult(plugin, result, code == 200);
   }

   public void onProgress(int progress, String status) {
   }

   public void onSuccess() {
      ChatPlugin.sendResult(plugin, result, true);
   }
}
