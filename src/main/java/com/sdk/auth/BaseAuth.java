/*
 * Builds the signed form request for one scene and sends it. start reads the app id, secret and
 * host from SDKManager, so init and setTestHost must have run first. It makes a fresh seq and
 * timestamp, records the seq in Tracker, and signs the fields with sign before a new
 * RequestManager sends the request to listener.
 */
package com.sdk.auth;

import android.content.Context;

import com.sdk.base.module.manager.SDKManager;
import com.sdk.http.HttpRequest;
import com.sdk.listener.AuthListener;
import com.sdk.mobile.config.MobileConfig;
import com.sdk.service.RequestManager;
import com.sdk.util.Tracker;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Builds one signed request for the app SDKManager was initialised with and sends it through a
 * RequestManager of its own.
 */
public class BaseAuth {
    public final Context context;
    public final AuthListener listener;
    public final MobileConfig config;

    public BaseAuth(Context context, AuthListener listener, MobileConfig config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
    }

    /**
     * scene names the job at the server; timeout is in milliseconds, 0 or less for the default.
     */
    public void start(String scene, int timeout) {
        String appId = SDKManager.appId;
        // A random UUID with its dashes removed, so seq is 32 hex characters.
        String seq = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis());
        Tracker.getInstance().seq = seq;

        HttpRequest request = new HttpRequest(SDKManager.host + this.config.path,
                timeout > 0 ? timeout : this.config.timeout);
        request.tag = scene;
        request.put("appId", appId)
                .put("scene", scene)
                .put("seq", seq)
                .put("timestamp", timestamp)
                .put("sign", sign(appId + scene + seq + timestamp + SDKManager.appSecret));
        new RequestManager(this.listener).request(request);
    }

    // Lower-case hex SHA-256; the secret goes into the sign only, never on the wire.
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte gives two
                // digits and a 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
