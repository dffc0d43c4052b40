/*
 * Builds a NetworkRequest for a cellular network with internet capability and registers an
 * anonymous NetworkCallback that forwards the outcome to a MobileNetworkCallback. A granted
 * network is passed on with the caller's URL. Unregistering is left to the receiver, which gets
 * the NetworkCallback object for that purpose.
 */
package cn.jiguang.verifysdk.auth.provider.carrier.ct.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Asks the system for the cellular network, to reach the carrier's gateway while another network
 * is the default.
 */
public class MobileNetworkHelper {
    /**
     * Ten seconds, applied only on API 26 and later.
     */
    private static final int TIMEOUT_MS = 10000;

    public static void requestNetwork(Context context, final String url, final MobileNetworkCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 21 or without a ConnectivityManager, nothing is registered. The error then
        // arrives synchronously with a null callback, so there is nothing to unregister.
        if (Build.VERSION.SDK_INT < 21 || manager == null) {
            callback.onError(30001, "cellular network request unsupported", null);
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                callback.onAvailable(network, url, this);
            }

            @Override
            public void onUnavailable() {
                callback.onError(30001, "cellular network unavailable", this);
            }
        };
        // The overload that takes a timeout exists from API 26, where onUnavailable fires once
        // TIMEOUT_MS passes. Older versions register with no time limit.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.requestNetwork(request, networkCallback, TIMEOUT_MS);
        } else {
            manager.requestNetwork(request, networkCallback);
        }
    }
}
