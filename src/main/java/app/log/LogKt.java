/*
 * Sends messages to the Android info log under one fixed tag, gated by the plugin config.
 */
package app.log;

import android.util.Log;

import app.image.compress.PluginConfig;

public final class LogKt {
   public static final void log(final Object receiver, final Object message) {
      if (PluginConfig.Companion.isLogEnabled()) {
         String text;
         // Null messages, or a toString that returns null, are logged as the literal text null.
         if (message == null || (text = message.toString()) == null) {
            text = "null";
         }

         Log.i("flutter_image_compress", text);
      }

   }
}
