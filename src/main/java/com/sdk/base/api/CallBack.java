package com.sdk.base.api;

import com.sdk.listener.AuthListener;

/**
 * The public name of AuthListener; its methods are called on the main thread.
 */
public interface CallBack extends AuthListener {
}
