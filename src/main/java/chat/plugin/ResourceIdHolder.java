/*
 * Holds a single integer resource id set in a static initializer.
 */
package chat.plugin;

public final class ResourceIdHolder {
   public static final int resourceId;

   static {
      resourceId = 2130903131;
   }
}
