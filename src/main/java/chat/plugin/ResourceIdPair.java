/*
 * Holds two consecutive integer resource ids, both assigned once at class load.
 */
package chat.plugin;

public final class ResourceIdPair {
   public static final int firstResourceId;
   public static final int secondResourceId;

   static {
      firstResourceId = 2131099758;
      secondResourceId = 2131099759;
   }
}
