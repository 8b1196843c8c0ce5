// Stand-in for the ID-photo check service that CheckCameraActivity4 reaches over a WebSocket (the
// code's placeholder host is photo-check.example): a local server on this machine, reached through
// the "photoCheckUrl" setting. It answers "idphoto#<Base64>" as the service's protocol does:
// "0#<Base64>" for a portrait picture, "1#angle" for a picture lying on its side, "2#" for data
// that is no picture. It has no face engine.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.imageio.ImageIO;

public class PhotoCheckServer extends WebSocketServer {

    public PhotoCheckServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** The address to put in the "photoCheckUrl" setting, once the server has started. */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String base64 = message.substring(message.indexOf('#') + 1);
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            // not a picture
        }
        if (image == null) {
            conn.send("2#");
        } else if (image.getWidth() > image.getHeight()) {
            conn.send("1#angle");
        } else {
            conn.send("0#" + base64);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
