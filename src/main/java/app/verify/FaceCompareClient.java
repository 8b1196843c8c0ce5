/*
 * Sends one base image and any number of query images as a flat JSON object to a face comparison
 * endpoint. It then wraps the response's code, msg and similarity fields in a FaceCompareResult.
 * The URL is read from the faceCheckUrl setting, the same key BaiduFaceComparer uses as its base
 * URL, with a built-in default. Any exception returns null; a missing field gives a null member.
 */
package app.verify;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import util.SpUtils;

public class FaceCompareClient {

    //人脸比对接口的返回结果
    public static class FaceCompareResult{
        //状态码
        public String code;
        //msg		错误提示
        public String message;
        public String similarity;

        public FaceCompareResult(String code, String message, String similarity) {
            this.code = code;
            this.message = message;
            this.similarity = similarity;
        }

    }

    //接口用途：比对底库照片与查询照片的相似度
    public static FaceCompareResult compareFaces(String... images) {
        FaceCompareResult result = null;
        String url = SpUtils.getDefault().getString("faceCheckUrl", "https://facecheck.example:8551/api_face/face/compare");
        JSONObject json = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Each append closes the previous value's quote before adding the next key, and the
            // final append closes the last one. Images {A, B, C} give
            // {"db_image":"A","db_image_type": "2","query_image1":"B","query_image2":"C"}. With no
            // images, images[0] throws, and the method returns null.
            sb.append("{\"db_image\":\"" + images[0] + "\",\"db_image_type\": \"2");
            for (int i = 1; i < images.length; i++) {
                sb.append("\",\"query_image" + i + "\":\"" + images[i]);
            }
            sb.append("\"}");
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(MediaType.parse("application/json"), sb.toString()))
                    .addHeader("Content-Type", "application/json")
                    .build();
            // A new client is built on every call, unlike the shared one in BaiduFaceComparer.
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Response response = client.newCall(request).execute();
            json = new JSONObject(response.body().string());

            Log.i("FaceCompare.faceCompare", "url:" + url + "\nresponse:" + json.toString());

            // The has() checks keep an absent key from throwing, and getString also returns a
            // numeric value as its text.
            String code = json.has("code") ? json.getString("code") : null;
            String message = json.has("msg") ? json.getString("msg") : null;
            String similarity = json.has("similarity") ? json.getString("similarity") : null;
            result = new FaceCompareResult(code, message, similarity);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;

    }
}
