/*
 * Holds one integer id constant, fixed when the class loads.
 */
package chat.plugin;

public final class StringResourceIds {
   public static final int stringResourceId;

   static {
      stringResourceId = 2131689765;
   }
}
