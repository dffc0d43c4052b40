/*
 * Stand-in for the picture host that push payloads point at with "big_picture": serves, on the shared
 * Gateway under /pictures/, the pictures published to it, and 404 for any other name.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PictureHost {
    private static final String PATH = "/pictures/";
    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private PictureHost() {
    }

    /** Publishes a PNG under name and returns its URL. */
    public static String publish(String name, byte[] png) throws IOException {
        pictures.put(name, png);
        Gateway.route(PATH, exchange -> {
            byte[] picture = pictures.get(exchange.getRequestURI().getPath().substring(PATH.length()));
            if (picture == null) {
                Gateway.reply(exchange, 404, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        return Gateway.baseUrl() + PATH + name;
    }
}
