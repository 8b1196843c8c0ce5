// Stand-in for the face-compare and liveness web services (the db_image/query_image compare API
// and the Baidu-style liveness and match API) that the app reaches through the prefs
// faceCheckUrl and vivoUrl. A small local HTTP server: a query image equal to the stored image
// scores 1.0 (score 100), any other 0.0; liveness is 0.99 for any image.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceServiceStandIn {
    private static final Pattern IMAGE = Pattern.compile("\"(?:db_image|query_image\\d+|image)\"\\s*:\\s*\"([^\"]*)\"");
    private final HttpServer server;

    public FaceServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = answer(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    /** The address to store in faceCheckUrl or vivoUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/face";
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String body) {
        Matcher m = IMAGE.matcher(body);
        String first = m.find() ? m.group(1) : null;
        boolean same = first != null && m.find() && first.equals(m.group(1));
        if (body.trim().startsWith("[")) {
            return "{\"result\":{\"face_liveness\":\"0.99\",\"score\":\"" + (same ? 100 : 0) + "\"}}";
        }
        return same ? "{\"code\":\"1\",\"msg\":\"比对通过\",\"similarity\":\"1.0\"}"
                : "{\"code\":\"0\",\"msg\":\"比对不通过\",\"similarity\":\"0.0\"}";
    }
}
