/*
 * Captures a Flutter result and a value so success is delivered only when run is called, letting
 * the call be handed to any executor or handler.
 */
package chat.plugin;

import io.flutter.plugin.common.MethodChannel;

final class ResultSuccessRunnable implements Runnable {
   final MethodChannel.Result result;
   final Object value;

   ResultSuccessRunnable(MethodChannel.Result result, Object value) {
      this.result = result;
      this.value = value;
   }

   public final void run() {
      this.result.success(this.value);
   }
}
