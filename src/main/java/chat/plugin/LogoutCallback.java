/*
 * Reports an SDK logout to the Flutter caller: true on success, false on any error, with the code
 * and error text printed to stdout.
 */
package chat.plugin;

import com.hyphenate.helpdesk.callback.Callback;

import io.flutter.plugin.common.MethodChannel;

public final class LogoutCallback implements Callback {
   final ChatPlugin plugin;
   final MethodChannel.Result result;

   LogoutCallback(ChatPlugin plugin, MethodChannel.Result result) {
      this.plugin = plugin;
      this.result = result;
   }

   public void onError(int code, String error) {
      String message = this.plugin.getLogTag() + " logout code:" + code + ", error: " + error;
      System.out.println(message);
      ChatPlugin.sendResult(this.plugin, this.result, false);
   }

   /**
    * Progress updates are ignored; only the final success or error answers the call.
    */
   public void onProgress(int progress, String status) {
   }

   public void onSuccess() {
      ChatPlugin.sendResult(this.plugin, this.result, true);
   }
}
