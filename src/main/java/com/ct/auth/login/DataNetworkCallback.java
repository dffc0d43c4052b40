package com.ct.auth.login;

import android.net.ConnectivityManager;
import android.net.Network;

public class DataNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final LoginManager loginManager;
    public final String url;

    public DataNetworkCallback(LoginManager loginManager, String url) {
        this.loginManager = loginManager;
        this.url = url;
    }

    /**
     * Fires once the cellular network asked for in requestDataNetwork is up. The fetch opens its
     * connection on that network, so it goes over mobile data even if Wi-Fi is connected.
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        loginManager.fetchAccessCode(url, network);
    }
}
