/*
 * Sends a reference image plus one or more query images (URLs or base64 strings) to a
 * face-comparison HTTP endpoint. It does this as a single blocking JSON POST and wraps the reply's
 * code, message and similarity in a small result object. The endpoint is read from preferences,
 * with a built-in default, and any failure yields null.
 */
package app.config;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import util.SpUtils;

public class FaceCompare {

    /**
     * Each field stays null when the reply lacks the matching key, and all values are kept as
     * strings.
     */
    public static class CompareResult {
        public String code;
        public String message;
        public String similarity;

        public CompareResult( String code, String message, String similarity) {
            this.code = code;
            this.message = message;
            this.similarity = similarity;
        }
    }

    /**
     * The first argument is the reference image and the rest are query images. With no arguments
     * the index access throws inside the try, so null is returned.
     */
    public static CompareResult compareFaces(String... url_base64) {
        String faceCheckUrl = SpUtils.getInstance().getString("faceCheckUrl", "https://face-service.example:8551/api_face/face/compare");
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            StringBuffer param = new StringBuffer();

            param.append("{");

            // For arguments A, B, C this builds {"db_image":"A","db_image_type":
            // "2","query_image1":"B","query_image2":"C"}. Each step closes the previous value's
            // quote.
            param.append("\"db_image\":\"").append(url_base64[0]);
            param.append("\",\"db_image_type\": \"2");
            for (int i = 1; i < url_base64.length; i++) {
                param.append("\",\"query_image" + i + "\":\"").append(url_base64[i]);
            }
            param.append("\"");
            param.append("}");

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, param.toString());
            Request request = new Request.Builder()
                    .url(faceCheckUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            // A non-JSON body throws JSONException here, which is caught and turns into a null
            // result.
            JSONObject resultObj = new JSONObject(response.body().string());
            Log.i("FaceCompare.faceCompare", "url:" + faceCheckUrl + "" + "\nresponse:" + resultObj.toString());

            String code = null;
            String message = null;
            String similarity = null;
            if (resultObj.has("code")) {
                code = resultObj.getString("code");
            }

            if (resultObj.has("msg")) {
                message = resultObj.getString("msg");
            }

            if (resultObj.has("similarity")) {
                similarity = resultObj.getString("similarity");
            }

            CompareResult result = new CompareResult(code, message, similarity);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception: network errors, HTTP bodies that are not JSON and empty
        // input all end up here.
        return null;
    }
}
