// Stand-in for the face services the app reaches over HTTP (the code's placeholder hosts are
// face-service.example, from the settings faceCheckUrl and vivoUrl) and for plain file downloads:
// a local server on this machine. It has no face engine: a picture matches only itself, and any
// picture is taken as a live face.
//   POST /compare   {"db_image":..,"query_image1":..} -> {"code","msg","similarity"}
//   POST /compare   [{"image":..},{"image":..}]         -> {"result":{"score"}} (the Baidu-style match)
//   POST /liveness  [{"image":..}]                    -> {"result":{"face_liveness":..}}
//   GET  /files/<name>                                -> the file of that name in the folder given
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

public class FaceServiceServer {
    private final HttpServer server;

    public FaceServiceServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/compare", exchange -> answer(exchange, FaceServiceServer::compare));
        server.createContext("/liveness", exchange -> answer(exchange, FaceServiceServer::liveness));
        server.createContext("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a path on this server, e.g. url("/compare"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private interface Answer {
        String reply(String body) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            send(exchange, 200, answer.reply(body).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private static String compare(String body) throws JSONException {
        if (body.trim().startsWith("[")) {
            JSONArray images = new JSONArray(body);
            // Each image is decoded as Base64 whatever its image_type says, whereas Baidu's API
            // also accepts a URL or a face token there.
            String first = images.getJSONObject(0).optString("image");
            boolean same = images.length() > 1 && isPicture(first)
                    && first.equals(images.getJSONObject(1).optString("image"));
            // The score comes back as the string "100" or "0", whereas Baidu's match reply gives a
            // number.
            return new JSONObject().put("result", new JSONObject().put("score", same ? "100" : "0")).toString();
        }
        JSONObject request = new JSONObject(body);
        JSONObject reply = new JSONObject();
        String stored = request.optString("db_image");
        String shot = request.optString("query_image1");
        if (!isPicture(stored)) {
            reply.put("code", "0").put("msg", "底库照片无效");
        } else if (!isPicture(shot)) {
            reply.put("code", "0").put("msg", "未检测到人脸");
        } else if (stored.equals(shot)) {
            reply.put("code", "1").put("msg", "比对通过").put("similarity", "1.0");
        } else {
            reply.put("code", "0").put("msg", "比对不通过").put("similarity", "0.0");
        }
        return reply.toString();
    }

    private static String liveness(String body) throws JSONException {
        JSONArray images = new JSONArray(body);
        JSONObject reply = new JSONObject();
        if (images.length() > 0 && isPicture(images.getJSONObject(0).optString("image"))) {
            reply.put("result", new JSONObject().put("face_liveness", "0.99"));
        } else {
            // Only error_msg is set here, whereas Baidu's replies also carry a numeric error_code.
            reply.put("error_msg", "pic not has face");
        }
        return reply.toString();
    }

    private static boolean isPicture(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
