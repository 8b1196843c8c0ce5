/*
 * Downloads a URL to a file path asynchronously with one shared OkHttp client. It writes the
 * response body in 2048-byte chunks and reports percent progress, success or an error message
 * through a caller-supplied listener. download only queues the request, and the callbacks run on
 * an OkHttp worker thread, so every listener call arrives off the calling thread.
 */
package com.brilaza.systemjx.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {
    /**
     * Shared by every download. Connect, read and write each give up after 10 seconds, and the
     * read timeout applies to each socket read rather than to the whole file.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface OnDownloadListener {
        void onSuccess(String path);

        void onError(String error);

        void onProgress(int progress);
    }

    public static void download(String url, String path, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status ends the download with an error such as "Response code: 404",
                // and no file is created.
                if (!response.isSuccessful()) {
                    listener.onError("Response code: " + response.code());
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    listener.onError("ResponseBody is null");
                    return;
                }

                InputStream inputStream = body.byteStream();
                File file = new File(path);
                File parentDir = file.getParentFile();
                // Creates any missing parent directories. The result of mkdirs is not checked, so
                // a failure here shows up as the FileOutputStream error below.
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(file);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                    body.close();
                    return;
                }
                long fileSize = body.contentLength();
                long totalRead = 0;
                byte[] buffer = new byte[2048];
                int bytesRead;
                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;
                        // Progress is a percent of the advertised length: after 2048 of 4096 bytes
                        // it is 2048*100/4096 = 50. The multiply happens in long, so large files
                        // do not overflow.
                        int progress = (int) (totalRead * 100 / fileSize);
                        listener.onProgress(progress);
                    }
                    fileOutputStream.flush();
                    // Success is reported only after the whole stream has been written and
                    // flushed.
                    listener.onSuccess(path);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                } finally {
                    try {
                        fileOutputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
