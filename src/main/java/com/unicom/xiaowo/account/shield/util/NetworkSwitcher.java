/*
 * Asks the system for a network that has internet access over cellular transport, and tells the
 * caller's callback whether one came up. The platform callback is kept in a field so that
 * release() can unregister it after requestMobileNetwork has run. Until then, release() has
 * nothing to undo.
 */
package com.unicom.xiaowo.account.shield.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * 切换数据网络: requests the cellular network and reports once whether it came up. release() may be
 * called any number of times.
 */
public class NetworkSwitcher {
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public interface NetworkCallback {
        void onResult(boolean available, Network network);
    }

    public void requestMobileNetwork(Context context, String url, final NetworkCallback callback) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            private boolean reported;

            @Override
            public void onAvailable(Network network) {
                report(true, network);
            }

            @Override
            public void onUnavailable() {
                report(false, null);
            }

            private void report(boolean available, Network network) {
                synchronized (this) {
                    // The flag is checked and set under one lock, so onAvailable, onUnavailable
                    // and any repeated onAvailable reach the caller only once.
                    if (reported) return;
                    reported = true;
                }
                // The caller's handler runs after the lock is released, so it never executes while
                // holding it.
                callback.onResult(available, network);
            }
        };
        try {
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            // If requestNetwork throws, the error is logged and the caller is told at once that no
            // network is available.
            Logger.error(e.getMessage());
            callback.onResult(false, null);
        }
    }

    public synchronized void release() {
        // The field is cleared after unregistering, so later calls do nothing; errors from
        // unregistering are swallowed, so release() does not throw.
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
            }
            networkCallback = null;
        }
    }
}
