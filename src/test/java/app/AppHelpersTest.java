/*
 * Runs two app helpers under Robolectric. The log function must write info lines under its tag
 * only while the plugin config's log switch is on. The temp file factory must return a different
 * file on each call, placed directly in the app's cache directory.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.image.compress.PluginConfig;
import app.log.LogKt;
import app.tempfile.TempFileFactory;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    /**
     * The log switch is global, so it is turned off after every test; logWritesOnlyWhileEnabled
     * relies on starting with it off.
     */
    @After
    public void logOff() {
        PluginConfig.Companion.setLogEnabled(false);
    }

    @Test
    public void logWritesOnlyWhileEnabled() {
        LogKt.log(this, "hidden");
        // With the switch still off, nothing reaches the tag at all.
        assertTrue(ShadowLog.getLogsForTag("flutter_image_compress").isEmpty());

        PluginConfig.Companion.setLogEnabled(true);
        LogKt.log(this, "shown");
        // A null message is still logged, as the text "null", which is why two entries are
        // expected.
        LogKt.log(this, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("flutter_image_compress");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
        assertEquals("null", logs.get(1).msg);
    }

    @Test
    public void tempFilesAreFreshPathsInTheCacheDir() {
        Context context = RuntimeEnvironment.getApplication();
        File first = TempFileFactory.INSTANCE.createTempFile(context);
        File second = TempFileFactory.INSTANCE.createTempFile(context);
        assertEquals(context.getCacheDir(), first.getParentFile());
        assertEquals(36, first.getName().length());
        // Two calls must give two different files, even though both sit in the same directory.
        assertNotEquals(first, second);
    }
}
