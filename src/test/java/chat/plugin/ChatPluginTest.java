/*
 * Drives the chat plugin through its method channel without a Flutter engine. The binding puts
 * each handler the plugin registers into a map. Every call builds a MethodCall with a username and
 * password, then idles the main looper so the plugin's reply can arrive. The tests pin the replies
 * for register, login, logout and unknown methods. Each test logs out at the end so that login
 * state does not carry over.
 */
package chat.plugin;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class ChatPluginTest {
    /**
     * Filled by the plugin when it attaches, keyed by channel name; the tests look up
     * "chat_plugin" here.
     */
    private final Map<String, MethodChannel.MethodCallHandler> channels = new HashMap<>();

    @Before
    public void attach() {
        // The binding is given channels::put as its registration function, so every handler the
        // plugin creates lands in the map.
        new ChatPlugin().onAttachedToEngine(new FlutterPluginBinding(channels::put));
    }

    @After
    public void logOut() {
        // Runs even when no one is logged in; its reply is ignored.
        call("logout", null, null);
    }

    @Test
    public void registerRepliesTrueAlsoForAnExistingUser() {
        Reply reply = new Reply();
        channels.get("chat_plugin").onMethodCall(new MethodCall("register", Map.of("username", "ann", "password", "pw")), reply);
        // Nothing is replied synchronously; the value changes only once the main looper runs.
        assertEquals("no reply", reply.value);
        ShadowLooper.idleMainLooper();
        assertEquals(true, reply.value);
        // Registering a name that already exists still replies true.
        assertEquals(true, call("register", "ann", "other"));
        // An empty username is refused with false.
        assertEquals(false, call("register", "", "pw"));
    }

    @Test
    public void loginRepliesTrueAlsoWhenLoggedIn() {
        call("register", "bob", "secret");
        assertEquals(false, call("login", "bob", "wrong"));
        assertEquals(false, call("login", "nobody", "secret"));
        assertEquals(true, call("login", "bob", "secret"));
        assertEquals(true, call("login", "bob", "secret"));
    }

    @Test
    public void logoutRepliesFalseOnAnyError() {
        call("register", "cat", "pw");
        call("login", "cat", "pw");
        assertEquals(true, call("logout", null, null));
        // A second logout, with nobody logged in any more, replies false.
        assertEquals(false, call("logout", null, null));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertEquals("not implemented", call("delete", "cat", "pw"));
    }

    private Object call(String method, String username, String password) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("username", username);
        // Null values are stored as real null entries in the map rather than being left out.
        arguments.put("password", password);
        Reply reply = new Reply();
        channels.get("chat_plugin").onMethodCall(new MethodCall(method, arguments), reply);
        ShadowLooper.idleMainLooper();
        return reply.value;
    }

    private static final class Reply implements MethodChannel.Result {
        /**
         * Sentinel that stays in place when the plugin never answers, so an assertion can tell "no
         * reply" apart from a false reply.
         */
        Object value = "no reply";

        public void success(Object result) {
            value = result;
        }

        public void notImplemented() {
            value = "not implemented";
        }
    }
}
