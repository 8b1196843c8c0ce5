/*
 * Posts one or more images to a liveness-check endpoint as a JSON array, sending one object per
 * image tagged as BASE64. It returns the face_liveness string from the reply's result object, or
 * null on any failure.
 */
package app.config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import util.SpUtils;

public class LivenessCheck {
    /**
     * Built once and shared by all calls.
     */
    static final OkHttpClient client = new OkHttpClient().newBuilder().build();

    public static String checkLiveness(String... url_base64) {
        try {
            // The URL is the stored endpoint with the stored key as the appid query parameter.
            // Both default to "" when unset.
            String livenessCheckUrl = SpUtils.getInstance().getString("vivoUrl", "") +
                    "?appid=" + SpUtils.getInstance().getString("baiDuAppkey", "");

            StringBuffer param = new StringBuffer();

            param.append("[");
            for (String image : url_base64) {
                // After "[" the length is 1, so a comma goes before every object except the first.
                // Two images give [{"image": "A","image_type": "BASE64"},{"image":
                // "B","image_type": "BASE64"}], and no images give "[]".
                if (param.length() > 1) {
                    param.append(",");
                }
                param.append("{\"image\": \"").append(image);
                param.append("\",\"image_type\": \"BASE64\"").append("}");
            }

            param.append("]");

            MediaType mediaType = MediaType.parse("application/json");

            RequestBody body = RequestBody.create(mediaType, param.toString());
            Request request = new Request.Builder()
                    .url(livenessCheckUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject resultObj = new JSONObject(response.body().string());

            // A reply without result.face_liveness throws JSONException, and the method returns
            // null.
            JSONObject resultInfo = resultObj.getJSONObject("result");
            String live = resultInfo.getString("face_liveness");
            return live;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
