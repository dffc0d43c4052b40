/*
 * Stand-in for the report server behind the core SDK's report(), on the shared Gateway under
 * /verify/report: keeps every report it is sent.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class ReportServer {
    private static final String PATH = "/verify/report";
    private static final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private ReportServer() {
    }

    /** Starts serving; returns the URL for the setting verify.report.url. */
    public static String start() throws IOException {
        Gateway.route(PATH, exchange -> {
            try {
                reports.add(new JSONObject(Gateway.body(exchange)));
                Gateway.reply(exchange, 200, "{\"code\":0}");
            } catch (Exception e) {
                Gateway.reply(exchange, 400, "{\"code\":1,\"msg\":\"not JSON\"}");
            }
        });
        return Gateway.baseUrl() + PATH;
    }

    /** The reports of this type received so far. */
    public static List<JSONObject> received(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : reports) {
            if (type.equals(report.optString("type"))) {
                list.add(report);
            }
        }
        return list;
    }

    public static void clear() {
        reports.clear();
    }
}
