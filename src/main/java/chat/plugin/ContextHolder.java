/*
 * Keeps one process-wide Context behind a weak reference, so holding it here does not stop it from
 * being garbage collected.
 */
package chat.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class ContextHolder {
   public static final ContextHolder INSTANCE = new ContextHolder();
   private static WeakReference<Context> contextRef = new WeakReference<>(null);

   private ContextHolder() {
   }

   /**
    * Returns null before setContext is first called or once the Context has been collected.
    */
   public final Context getContext() {
      return (Context)contextRef.get();
   }

   public final void setContext(Context context) {
      contextRef = new WeakReference<>(context);
   }
}
