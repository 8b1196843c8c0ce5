/*
 * Sends one JSON POST on its own thread and hands the response text or an error code to a
 * callback. run only calls postRequest, so start() makes the request asynchronous and the callback
 * fires on that background thread, while calling postRequest directly blocks the caller.
 */
package com.veltefen.idocr.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostThread extends Thread {
    public String url;
    public String body;
    public ResponseCallback callback;

    public HttpPostThread(String postUrl, String postJson, ResponseCallback cb) {
        this.url = postUrl;
        this.body = postJson;
        this.callback = cb;
    }

    /**
     * Uses 20-second connect and read timeouts and writes the body as UTF-8; any exception,
     * including the one getInputStream throws for an HTTP error status, results in onError with
     * "-20001".
     */
    public void postRequest() {
        try {
            URL target = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("utf-8"));
            os.flush();
            os.close();
            connection.connect();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The body is decoded with the platform default charset, and onResult receives an
            // empty string as its first argument.
            String respText = new String(bos.toByteArray());
            is.close();
            bos.close();
            callback.onResult("", respText);
        } catch (Exception e) {
            callback.onError("-20001");
        }
    }

    @Override
    public void run() {
        postRequest();
    }
}
