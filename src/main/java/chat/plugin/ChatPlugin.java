/*
 * Bridges a Flutter method channel to the chat client singleton. Each call from Dart is dispatched
 * by method name to register, login or logout, with a new callback object per call holding the
 * pending result. Replies go through sendResult, which posts to a main-looper handler so that they
 * are delivered on the platform thread.
 */
package chat.plugin;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.ChatClient;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plugin the Flutter engine loads: passes register, login and logout calls from Dart to the chat
 * client and replies with a Boolean on the main thread. The Dart side uses the channel "chat_plugin".
 */
public final class ChatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
   private static final String CHANNEL = "chat_plugin";
   /**
    * Bound to the main looper, so anything posted here runs on the platform thread whichever
    * thread the chat client calls back on.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   private MethodChannel channel;

   public void onAttachedToEngine(FlutterPluginBinding binding) {
      this.channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
      this.channel.setMethodCallHandler(this);
   }

   public void onDetachedFromEngine(FlutterPluginBinding binding) {
      // The handler is cleared before the channel is dropped, so a later message from Dart no
      // longer reaches a detached plugin.
      this.channel.setMethodCallHandler(null);
      this.channel = null;
   }

   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      // Both are read for every call; logout ignores them, and a missing argument arrives as null.
      String username = call.argument("username");
      String password = call.argument("password");
      switch (call.method) {
         case "register":
            ChatClient.getInstance().register(username, password, new RegisterCallback(this, result, username));
            break;
         case "login":
            ChatClient.getInstance().login(username, password, new LoginCallback(this, result, username));
            break;
         case "logout":
            ChatClient.getInstance().logout(true, new LogoutCallback(this, result));
            break;
         default:
            // Any other method name tells Dart the call is not implemented, rather than leaving it
            // unanswered.
            result.notImplemented();
      }
   }

   public final String getLogTag() {
      return "ChatPlugin";
   }

   /**
    * Posts the reply instead of answering directly, so it lands on the main thread even when
    * called from another thread.
    */
   static void sendResult(ChatPlugin plugin, MethodChannel.Result result, Object value) {
      plugin.handler.post(new ResultSuccessRunnable(result, value));
   }
}
