/*
 * Stand-in for the Flutter engine's BinaryMessenger, the transport a plugin's channels are registered on.
 * Here the engine side (a test or example) is handed each channel's method-call handler directly, with no
 * message encoding; it then delivers calls to the handler registered under the channel's name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
