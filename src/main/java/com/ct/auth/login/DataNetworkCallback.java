package com.ct.auth.login;

import android.content.Context;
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
        // The request is released once its fetch is done, so a later cellular network does not
        // fetch again; a retry asks for the network anew.
        ((ConnectivityManager) loginManager.context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this);
    }

    /**
     * The cellular network did not come up in time; the system has already released the request.
     */
    @Override
    public void onUnavailable() {
        super.onUnavailable();
        loginManager.listener.onGetAccessCodeFail();
        loginManager.reportAccessCodeFailure("强制使用数据网络超时", url);
    }
}
