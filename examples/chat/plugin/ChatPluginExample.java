/*
 * Drives ChatPlugin the way the Flutter engine would. The binding's registrar stores each handler
 * the plugin registers into a local map. Each send builds a MethodCall with username and password
 * arguments, hands it to the handler registered as "chat_plugin", and prints what the result
 * reports. The calls cover a registration and its repeat, a wrong password, an unknown user, a
 * login and its repeat, two logouts and a message fetch, before the plugin is detached.
 */
package chat.plugin;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Flutter engine: attaches ChatPlugin, sends it calls from "Dart" and prints each reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatPluginExample {
    /**
     * Filled through channels::put, so it maps every channel name the plugin registers to that
     * channel's handler; send looks up only "chat_plugin".
     */
    private final Map<String, MethodChannel.MethodCallHandler> channels = new HashMap<>();

    @Test
    public void run() {
        ChatPlugin plugin = new ChatPlugin();
        FlutterPluginBinding binding = new FlutterPluginBinding(channels::put);
        plugin.onAttachedToEngine(binding);
        send("register", "alice", "s3cret");
        send("register", "alice", "s3cret");
        send("login", "alice", "wrong");
        send("login", "mallory", "s3cret");
        send("login", "alice", "s3cret");
        send("login", "alice", "s3cret");
        send("logout", null, null);
        send("logout", null, null);
        send("getMessages", "alice", null);
        plugin.onDetachedFromEngine(binding);
    }

    private void send(String method, String username, String password) {
        // Null username or password go into the map as null values, which HashMap allows; logout
        // passes both as null.
        Map<String, String> arguments = new HashMap<>();
        arguments.put("username", username);
        arguments.put("password", password);
        channels.get("chat_plugin").onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println(method + " " + username + " -> " + result);
            }

            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
        // Runs whatever the handler posted to the main looper, so a reply delivered later is
        // printed before the next call goes out.
        ShadowLooper.idleMainLooper();
    }
}
