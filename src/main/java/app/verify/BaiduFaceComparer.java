/*
 * Posts two BASE64 images to a face comparison endpoint taken from SpUtils settings and returns
 * the result.score field as a string. Any failure in the request, the response or the JSON parsing
 * is printed and yields null. The call blocks in execute, so it cannot run on Android's main
 * thread.
 */
package app.verify;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import util.SpUtils;

public class BaiduFaceComparer {
    /**
     * One client is shared by every call of this class.
     */
    static final OkHttpClient client = new OkHttpClient().newBuilder().build();
    /**
     * 比较两张脸
     * @param image1 BASE64 图片
     * @param image2 BASE64 图片
     */
    public static String compareFaceImages(String image1, String image2){
        String score = null;
        try {

            String baseUrl = SpUtils.getDefault().getString("faceCheckUrl", "");
            String appKey = SpUtils.getDefault().getString("baiDuAppkey", "");
            String url = baseUrl + "?appid=" + appKey;

            JSONObject json = null;

            StringBuffer sb = new StringBuffer();
            // The body is a two-element JSON array of {image, image_type} objects, built by string
            // concatenation in argument order.
            sb.append("[{\"image\": \"" + image1 + "\",\"image_type\": \"BASE64\"},");
            sb.append("{\"image\": \"" + image2 + "\",\"image_type\": \"BASE64\"}]");
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(MediaType.parse("application/json"), sb.toString()))
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            json = new JSONObject(response.body().string());
            score = json.getJSONObject("result").getString("score");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return score;
    }
}
