/*
 * Replaces Network.openConnection in Robolectric. While the static drops counter is positive, each
 * call lowers it by one and throws an IOException; after that, the URL is opened directly.
 */
package com.ct.auth;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/** Network.openConnection fails under Robolectric: open the URL directly. The link drops {@code drops} times. */
@Implements(Network.class)
public class DirectNetwork extends ShadowNetwork {
    /**
     * Static, so one count covers every Network object; CtAuthTest sets it back to zero before
     * each test.
     */
    static int drops;

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        if (drops > 0) {
            drops--;
            throw new IOException("mobile data link lost");
        }
        return url.openConnection();
    }
}
