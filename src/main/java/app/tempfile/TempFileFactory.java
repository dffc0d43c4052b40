/*
 * Builds a File in the app cache directory with a random UUID name; constructing a File does not
 * create it on disk.
 */
package app.tempfile;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public final class TempFileFactory {
   public static final TempFileFactory INSTANCE = new TempFileFactory();

   private TempFileFactory() {
   }

   public final File createTempFile(Context context) {
      return new File(context.getCacheDir(), UUID.randomUUID().toString());
   }
}
