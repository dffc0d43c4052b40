/*
 * Stand-in for the customer-chat client SDK's entry point and its account server: keeps the registered
 * accounts and the logged-in user in memory and answers register, login and logout from what it holds,
 * through the SDK's Callback.
 */
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ChatClient {
    static final int USER_ALREADY_LOGIN = 200;
    static final int NOT_LOGGED_IN = 201;
    static final int INVALID_PASSWORD = 202;
    static final int USER_ALREADY_EXIST = 203;
    static final int USER_NOT_FOUND = 204;
    static final int ILLEGAL_USER_NAME = 205;

    private static final ChatClient INSTANCE = new ChatClient();

    /**
     * Accounts live only in this in-memory map, and each callback runs at once on the caller's
     * thread while the lock is held; the SDK's own client sends these calls to its server and
     * answers asynchronously.
     */
    private final Map<String, String> accounts = new HashMap<>();
    private String currentUser;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String username, String password, Callback callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(ILLEGAL_USER_NAME, "illegal user name");
        } else if (accounts.containsKey(username)) {
            callback.onError(USER_ALREADY_EXIST, "user already exists: " + username);
        } else {
            accounts.put(username, password);
            callback.onSuccess();
        }
    }

    public synchronized void login(String username, String password, Callback callback) {
        if (currentUser != null) {
            callback.onError(USER_ALREADY_LOGIN, "already logged in as " + currentUser);
        } else if (!accounts.containsKey(username)) {
            callback.onError(USER_NOT_FOUND, "user not found: " + username);
        } else if (!Objects.equals(accounts.get(username), password)) {
            callback.onError(INVALID_PASSWORD, "invalid password");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    /** unbindToken: also drop the device's push token; this stand-in holds none. */
    public synchronized void logout(boolean unbindToken, Callback callback) {
        if (currentUser == null) {
            callback.onError(NOT_LOGGED_IN, "not logged in");
        } else {
            currentUser = null;
            callback.onSuccess();
        }
    }
}
