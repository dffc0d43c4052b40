/*
 * Holds one process-wide logging switch, off by default, which is read and set through the static
 * Companion instance because the class itself cannot be built.
 */
package app.image.compress;

public final class PluginConfig {
   public static final Companion Companion = new Companion();
   private static boolean logEnabled;

   private PluginConfig() {
   }

   public static final class Companion {
      private Companion() {
      }

      public final boolean isLogEnabled() {
         return logEnabled;
      }

      public final void setLogEnabled(boolean enabled) {
         logEnabled = enabled;
      }
   }
}
