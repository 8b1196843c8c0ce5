/*
 * Posts any number of BASE64 images as a JSON array to a liveness endpoint. Its URL is the vivoUrl
 * setting with the baiDuAppkey setting appended as appid. It returns result.face_liveness as a
 * string, or null on any failure. The request and parsing follow BaiduFaceComparer, except that
 * the number of images varies.
 */
package app.verify;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import util.SpUtils;

public class VivoFaceLiveness {
    static final OkHttpClient client = new OkHttpClient().newBuilder().build();

    public static String checkLiveness(String... images){
        String score = null;
        try {
            JSONObject json = null;

            String baseUrl = SpUtils.getDefault().getString("vivoUrl", "");
            String appKey = SpUtils.getDefault().getString("baiDuAppkey", "");
            String url = baseUrl + "?appid=" + appKey;

            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for (String understr : images) {
                // A length above 1 means an object already follows the opening bracket, so commas
                // go only between objects; no images give "[]".
                if(sb.length()>1){
                    sb.append(",");
                }
                sb.append("{\"image\": \"" + understr + "\",\"image_type\": \"BASE64\"}");
            }
            sb.append("]");

            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(MediaType.parse("application/json"), sb.toString()))
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            json = new JSONObject(response.body().string());
            score = json.getJSONObject("result").getString("face_liveness");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return score;
    }
}
