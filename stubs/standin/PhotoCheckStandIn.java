// Stand-in for the ID-photo check service reached over a WebSocket (wss://photo-check...), which
// the app finds through the pref photoCheckUrl. Each "idphoto#<Base64>" message is answered
// "0#<Base64>" when the Base64 holds a JPEG or PNG image, else "1#angle" (a retake hint).
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Base64;

public class PhotoCheckStandIn extends WebSocketServer {

    public PhotoCheckStandIn() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** The address to store in photoCheckUrl, once started. */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String photo = message.substring(message.indexOf('#') + 1);
        conn.send(isImage(photo) ? "0#" + photo : "1#angle");
    }

    private static boolean isImage(String base64) {
        try {
            byte[] b = Base64.getDecoder().decode(base64);
            return b.length > 3 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)
                    || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'));
        } catch (IllegalArgumentException e) {
            return false;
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
