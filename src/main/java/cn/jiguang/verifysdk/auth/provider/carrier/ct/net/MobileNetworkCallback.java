/*
 * Carries the outcome of a cellular network request: the granted network together with the URL to
 * fetch over it, or an error code with a message.
 */
package cn.jiguang.verifysdk.auth.provider.carrier.ct.net;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Outcome of a request for the cellular network. The callback is handed on so the receiver can
 * unregister it.
 */
public interface MobileNetworkCallback {
    /**
     * callback is null when no request was registered, as MobileNetworkHelper does below API 21 or
     * without a ConnectivityManager.
     */
    void onError(int code, String message, ConnectivityManager.NetworkCallback callback);

    void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback callback);
}
