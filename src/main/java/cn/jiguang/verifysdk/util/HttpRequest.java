/*
 * Carries the URL and optional Network that HttpClient.execute reads directly through
 * package-private fields.
 */
package cn.jiguang.verifysdk.util;

import android.net.Network;

public class HttpRequest {
    /**
     * Fixed at construction, while network may still be changed until the request is executed.
     */
    final String url;
    Network network;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * The network to send the request over; null uses the default route.
     */
    public void setNetwork(Network network) {
        this.network = network;
    }
}
