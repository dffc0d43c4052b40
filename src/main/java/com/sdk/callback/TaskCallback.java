package com.sdk.callback;

/**
 * Receiver of an HttpTask's stages, as ResultHandler delivers them.
 */
public interface TaskCallback {
}
